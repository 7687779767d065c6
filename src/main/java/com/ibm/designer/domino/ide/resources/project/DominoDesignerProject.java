/*
 * Presents a workspace project as a page-designer application whose id and database name are the
 * project name. The constructor schedules a workspace job that, for projects on the jnsf file
 * system, creates the design folders and registers the page builder. Design properties and managed
 * beans are read again from files under WebContent/WEB-INF on each call, and a missing or
 * unreadable file yields null or an empty array. The only mutable state is a session-only property
 * map and a one-shot initial-delta flag.
 */
package com.ibm.designer.domino.ide.resources.project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ibm.designer.domino.xsp.internal.builder.XFacesBuilder;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;

/**
 * The page-designer project of a workspace project: a local application whose database name
 * and title are the project's name.
 */
public class DominoDesignerProject extends DesignerProject implements IDominoDesignerProject {

	/**
	 * Project-relative path of the file read by getXspDesignProperties; getDatabaseTitle takes its
	 * database.title key.
	 */
	public static final String XSP_PROPERTIES = "WebContent/WEB-INF/xsp.properties"; //$NON-NLS-1$

	/**
	 * A ConcurrentHashMap rejects null values, which is why setProperty removes the key instead of
	 * storing null.
	 */
	private final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();
	/**
	 * Read and cleared together under the object's lock in isIgnoreInitialDelta, so exactly one
	 * caller sees true.
	 */
	private boolean ignoreInitialDelta = true;

	public DominoDesignerProject(IProject project) {
		super(project);
		// The setup runs later in a job, so right after construction the project may still lack
		// its folders and builder.
		addBuilder(project);
	}

	/**
	 * An application's project (on the designer's file system) gets the folders of its design and is built by the
	 * page builder (XFacesBuilder), which writes each page's Java in the project's Local folder.
	 */
	private static void addBuilder(final IProject project) {
		// A project with no location URI, or with any scheme other than jnsf, is left untouched.
		if (project.getLocationURI() == null || !"jnsf".equals(project.getLocationURI().getScheme())) { //$NON-NLS-1$
			return;
		}
		new WorkspaceJob(project.getName()) {
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				if (!project.getFolder("Local").exists()) { //$NON-NLS-1$
					project.getFolder("Local").create(true, true, monitor); //$NON-NLS-1$
				}
				// Folders are created before the builder check, so a project that already has the
				// builder still gets any missing design folders.
				createFolders(project, monitor);
				IProjectDescription description = project.getDescription();
				List<ICommand> spec = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
				// Finding the builder ends the job without rewriting the description, so
				// constructing again never adds a second entry.
				for (ICommand command : spec) {
					if (XFacesBuilder.XFACES_BUILDER.equals(command.getBuilderName())) {
						return Status.OK_STATUS;
					}
				}
				ICommand command = description.newCommand();
				command.setBuilderName(XFacesBuilder.XFACES_BUILDER);
				// Appended after the existing commands, so the page builder runs after any builder
				// the project already had.
				spec.add(command);
				description.setBuildSpec(spec.toArray(new ICommand[spec.size()]));
				project.setDescription(description, monitor);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public String getId() {
		return getProject().getName();
	}

	public String getServerName() {
		return ""; //$NON-NLS-1$
	}

	public String getDatabaseName() {
		return getProject().getName();
	}

	public String getDatabaseTitle() {
		Map<String, String> props = getXspDesignProperties();
		// Both a missing file and a missing key fall back to the project name.
		String title = props != null ? props.get("database.title") : null; //$NON-NLS-1$
		return title != null ? title : getProject().getName();
	}

	/**
	 * getLocation is null when the project's location is not on the local file system; the project
	 * name is returned instead.
	 */
	public String getNsfPath() {
		return getProject().getLocation() != null ? getProject().getLocation().toOSString() : getProject().getName();
	}

	public String getProjectEfsPath() {
		return getProject().getLocationURI() != null ? getProject().getLocationURI().toString() : null;
	}

	public Map<String, String> getXspDesignProperties() {
		IFile file = getProject().getFile(XSP_PROPERTIES);
		if (!file.exists()) {
			return null;
		}
		Properties p = new Properties();
		// Any read or parse error returns null rather than a partly loaded map.
		try (InputStream in = file.getContents(true)) {
			p.load(in);
		} catch (Exception e) {
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		// stringPropertyNames keeps only entries whose key and value are Strings.
		for (String k : p.stringPropertyNames()) {
			map.put(k, p.getProperty(k));
		}
		return map;
	}

	/** The first call answers true, later ones false: only the first build skips the full delta. */
	public synchronized boolean isIgnoreInitialDelta() {
		boolean b = ignoreInitialDelta;
		ignoreInitialDelta = false;
		return b;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		// Storing null removes the name, so getProperty then answers null, as for a name never
		// set.
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	/** The managed beans declared in faces-config.xml: {name, class, scope} rows. */
	public String[][] getManagedBeanList() {
		IFile file = getProject().getFile("WebContent/WEB-INF/faces-config.xml"); //$NON-NLS-1$
		if (!file.exists()) {
			return new String[0][];
		}
		java.util.List<String[]> beans = new java.util.ArrayList<String[]>();
		try (InputStream in = file.getContents(true)) {
			// The default factory is not namespace-aware, so tags are matched by their literal
			// qualified name.
			org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			org.w3c.dom.NodeList list = doc.getElementsByTagName("managed-bean"); //$NON-NLS-1$
			for (int i = 0; i < list.getLength(); i++) {
				org.w3c.dom.Element bean = (org.w3c.dom.Element) list.item(i);
				// A missing child gives null in its column; a bean with only a name yields {name,
				// null, null}.
				beans.add(new String[] { text(bean, "managed-bean-name"), text(bean, "managed-bean-class"), text(bean, "managed-bean-scope") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} catch (Exception e) {
			// an unreadable file declares no beans
		}
		// Beans read before a failure are still returned, because the catch only ends the loop.
		return beans.toArray(new String[beans.size()][]);
	}

	private static String text(org.w3c.dom.Element e, String tag) {
		org.w3c.dom.NodeList l = e.getElementsByTagName(tag);
		// The first matching descendant in document order supplies the trimmed text; none gives
		// null.
		return l.getLength() > 0 ? l.item(0).getTextContent().trim() : null;
	}
}
