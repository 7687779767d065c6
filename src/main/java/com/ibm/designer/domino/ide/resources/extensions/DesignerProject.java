package com.ibm.designer.domino.ide.resources.extensions;

import com.ibm.commons.icu.SortOrder;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.file.DirectoryFileSystem;
import com.ibm.xsp.registry.FacesClassLoaderImpl;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesProjectImpl;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.SharableRegistryImpl;
import com.ibm.xsp.registry.config.ConfigRegisterer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.prj.resources.commons.CommonProjectSynchronizer;
import com.ibm.designer.prj.resources.commons.DesignerProjectAdapter;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.ibm.designer.prj.resources.commons.IDesignElementFilter;

/**
 * A designer project on a workspace project. Each design meta-model keeps its elements in one
 * folder of the project (pages in "XPages", custom controls in "CustomControls", images in
 * "Resources/Images" ...).
 */
public abstract class DesignerProject implements ICommonDesignerProject {

	/** Qualifier of the persistent properties that hold design properties of elements. */
	public static final String PROPERTY_QUALIFIER = "com.ibm.designer.domino.ide.resources"; //$NON-NLS-1$

	/**
	 * Maps each meta-model id to its project-relative folder. getFolder and getMetaModelId scan it
	 * in order, so the first row that matches wins. Folders use "/" between segments, and
	 * createFolders makes each segment.
	 */
	private static final String[][] FOLDERS = {
		{ "metamodel.xpages", "XPages" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "metamodel.customcontrols", "CustomControls" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "metamodel.images", "Resources/Images" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "metamodel.files", "Resources/Files" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "metamodel.stylesheets", "Resources/StyleSheets" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "metamodel.scriptlibraries", "Code/ScriptLibraries" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "metamodel.webserviceproviders", "Code/WebServiceProviders" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "metamodel.forms", "Forms" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "metamodel.views", "Views" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "metamodel.iwidgets", "Resources/Widgets" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "metamodel.dataSource.viewQuery", "Data/ViewQueries" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "metamodel.dataSource.xsdschema", "Data/Schemas" }, //$NON-NLS-1$ //$NON-NLS-2$
	};

	private final IProject project;

	/**
	 * Both fields are set together on the first getFacesRegistry call and are read under the
	 * instance lock.
	 */
	private SharableRegistryImpl registry;
	private FacesProjectImpl customControls;

	protected DesignerProject(IProject project) {
		this.project = project;
	}

	/**
	 * The project's registry: its custom controls (the .xsp-config files of its CustomControls folder, read by the
	 * runtime's config parsers) as a library over the standard control libraries, read again when one changes.
	 */
	public synchronized FacesSharableRegistry getFacesRegistry() {
		// Built only once, so the change listener below is registered once per project.
		if (registry == null) {
			registry = new SharableRegistryImpl(project.getName());
			// The project's registry depends on the same libraries as the standard registry.
			for (FacesSharableRegistry library : StandardRegistryMaintainer.getStandardRegistry().getDepends()) {
				registry.addDepend(library);
			}
			// The fragment that holds this project's custom controls; readCustomControls fills it.
			customControls = registry.createProject(project.getName());
			readCustomControls();
			CommonProjectSynchronizer.addCommonDesignerProjectChangeListener(new DesignerProjectAdapter() {
				public void designerProjectRegistryChanged(ICommonDesignerProject changed) {
					// Changes to other projects' registries are ignored.
					if (changed == DesignerProject.this) {
						readCustomControls();
					}
				}
			});
		}
		return registry;
	}

	private synchronized void readCustomControls() {
		// Drops every fragment read before, so a deleted or renamed config leaves no stale
		// control. It walks a copy so removing does not touch the list being iterated.
		for (FacesLibraryFragment file : new ArrayList<FacesLibraryFragment>(customControls.getFiles())) {
			customControls.remove(file);
		}
		try {
			// The folder must resolve to a local file; a store that does not resolve throws
			// CoreException, which leaves no controls.
			DirectoryFileSystem files = DirectoryFileSystem.create(EFS.getStore(project.getFolder(getFolder("metamodel.customcontrols")) //$NON-NLS-1$
					.getLocationURI()).toLocalFile(EFS.NONE, null));
			for (String path : files.getConfigFilePaths()) {
				try {
					// Each config is parsed on its own, so one bad file does not stop the others.
					ConfigRegisterer.getInstance().registerProjectConfig(customControls, new FacesClassLoaderImpl(getClass().getClassLoader()), null, path, files);
				} catch (FacesPageException e) {
					// a configuration that does not parse (e.g. a new, empty file) defines no control
				}
			}
		} catch (CoreException e) {
			// no folder to read: no custom controls
		}
		// Runs even when nothing was read, so the registry also drops controls whose files are
		// gone.
		registry.refreshReferences();
	}

	public IProject getProject() {
		return project;
	}

	/** The project folder of a meta-model, or null for an unknown meta-model. */
	public static String getFolder(String metaModelId) {
		for (String[] f : FOLDERS) {
			if (f[0].equals(metaModelId)) {
				return f[1];
			}
		}
		return null;
	}

	/** Makes the folders of the application's design that the project lacks. */
	protected static void createFolders(IProject project, IProgressMonitor monitor) throws CoreException {
		for (String[] f : FOLDERS) {
			// Creates each prefix in turn, parent first: for "Resources/Images", first
			// "Resources", then "Resources/Images".
			for (int i = 1; i <= new Path(f[1]).segmentCount(); i++) {
				IFolder folder = project.getFolder(new Path(f[1]).uptoSegment(i));
				if (!folder.exists()) {
					folder.create(true, true, monitor);
				}
			}
		}
	}

	/** The meta-model whose folder holds the file, or null. */
	public static String getMetaModelId(IFile file) {
		// Only direct children of a folder match: "XPages/sub/a.xsp" gives "XPages/sub", which is
		// no folder in the table, so the result is null.
		String path = file.getProjectRelativePath().removeLastSegments(1).toString();
		for (String[] f : FOLDERS) {
			if (f[1].equals(path)) {
				return f[0];
			}
		}
		return null;
	}

	/**
	 * Lists the direct files of the meta-model's folder. A missing folder gives an empty array; an
	 * unknown meta-model throws.
	 */
	public IDesignElement[] getDesignElements(String metaModelId, String reference, boolean includeHidden, IDesignElementFilter filter)
			throws DesignerProjectException {
		String folder = getFolder(metaModelId);
		if (folder == null) {
			throw new DesignerProjectException("Unknown design element type " + metaModelId); //$NON-NLS-1$
		}
		List<IDesignElement> elements = new ArrayList<IDesignElement>();
		IContainer container = project.getFolder(new Path(folder));
		if (container.exists()) {
			try {
				for (IResource r : container.members()) {
					// Skips subfolders and, unless includeHidden is set, names starting with ".".
					if (r.getType() != IResource.FILE || (!includeHidden && r.getName().startsWith("."))) { //$NON-NLS-1$
						continue;
					}
					IDesignElement e = new NotesDesignElement((IFile) r, metaModelId);
					if (filter == null || filter.accept(e)) {
						elements.add(e);
					}
				}
			} catch (CoreException e) {
				throw new DesignerProjectException(e);
			}
		}
		IDesignElement[] result = elements.toArray(new IDesignElement[elements.size()]);
		// Sorts only when a filter asks for an order, comparing names case-insensitively;
		// otherwise the order is that of members().
		if (filter != null && filter.getSortOrder() != SortOrder.NONE) {
			Comparator<IDesignElement> byName = Comparator.comparing(IDesignElement::getName, String.CASE_INSENSITIVE_ORDER);
			Arrays.sort(result, filter.getSortOrder() == SortOrder.ASCENDING ? byName : byName.reversed());
		}
		return result;
	}
}
