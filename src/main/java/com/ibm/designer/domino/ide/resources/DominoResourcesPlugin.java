package com.ibm.designer.domino.ide.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.project.DominoDesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.prj.resources.commons.IDesignElement;

/**
 * The designer-project model: finds the designer project of a workspace project (one that has a
 * page or custom-control folder) and the design element of a file.
 */
public class DominoResourcesPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.designer.domino.ide.resources"; //$NON-NLS-1$

	private static DominoResourcesPlugin plugin;

	/**
	 * Static, so the cache of designer projects per workspace project outlives any one plug-in
	 * instance.
	 */
	private static final Map<IProject, IDominoDesignerProject> projects = new ConcurrentHashMap<IProject, IDominoDesignerProject>();

	private volatile boolean shuttingDown;

	public DominoResourcesPlugin() {
		// The framework creates the plug-in, and that instance becomes the default.
		plugin = this;
	}

	public static synchronized DominoResourcesPlugin getDefault() {
		// Creates an instance when none has been registered yet.
		if (plugin == null) {
			plugin = new DominoResourcesPlugin();
		}
		return plugin;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Set before super.stop, so work still running during shutdown can see it.
		shuttingDown = true;
		super.stop(context);
	}

	public boolean isDesignerShuttingDown() {
		return shuttingDown;
	}

	/** True when the project is open and holds pages or custom controls. */
	public static boolean isDesignerProject(IProject project) {
		// A closed project is never a designer project. Either the page folder or the
		// custom-control folder is enough.
		return project != null && project.isOpen()
				&& (project.getFolder(DesignerProject.getFolder("metamodel.xpages")).exists() //$NON-NLS-1$
				|| project.getFolder(DesignerProject.getFolder("metamodel.customcontrols")).exists()); //$NON-NLS-1$
	}

	/** The designer project of a workspace project, or null when it is none. */
	public static IDominoDesignerProject getDominoDesignerProject(IProject project) throws NsfException {
		if (project == null) {
			return null;
		}
		if (!isDesignerProject(project)) {
			// A project that no longer qualifies (closed, or its folders removed) loses its cached
			// entry, so a later check builds a new one.
			projects.remove(project);
			return null;
		}
		// computeIfAbsent keeps one designer project per workspace project, even under concurrent
		// calls.
		return projects.computeIfAbsent(project, DominoDesignerProject::new);
	}

	/** The design element of a page-designer file, or null when the file is in no design folder. */
	public static IDesignElement getDesignElement(IFile file) throws CoreException {
		return getNotesDesignElement(file);
	}

	public static NotesDesignElement getNotesDesignElement(IResource resource) {
		if (!(resource instanceof IFile)) {
			return null;
		}
		IFile file = (IFile) resource;
		String metaModel = DesignerProject.getMetaModelId(file);
		// A file outside every design folder has no meta model id, so no element. A new element
		// object is made on each call.
		return metaModel != null ? new NotesDesignElement(file, metaModel) : null;
	}

	public static DesignerDesignElement getDesignElement1(IFile file) {
		return getNotesDesignElement(file);
	}
}
