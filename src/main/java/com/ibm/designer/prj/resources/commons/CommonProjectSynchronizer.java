/*
 * Keeps one static set of listeners and turns workspace resource changes into designer project
 * events for them. The first listener added hooks a single post-change workspace listener. Each
 * top-level delta child that is a project becomes an added, deleted or changed event, and a
 * changed project containing a changed xsp-config file also gets a registry event. The fire
 * methods are public, so callers can raise the same events directly, including properties changes,
 * which the workspace hook never raises.
 */
package com.ibm.designer.prj.resources.commons;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;

/**
 * Hands the changes of designer projects to the registered listeners. It follows the workspace:
 * an added project is "added", a removed one "deleted", a changed one "changed" (and "registry
 * changed" when a custom control changed); the project model calls the fire methods directly too.
 */
public class CommonProjectSynchronizer {

	/**
	 * Copy-on-write, so firing iterates a snapshot. A listener may add or remove listeners while
	 * an event is being delivered without disturbing the loop.
	 */
	private static final CopyOnWriteArrayList<ICommonDesignerProjectChangeListener> listeners = new CopyOnWriteArrayList<ICommonDesignerProjectChangeListener>();

	private static boolean hooked;

	public static void addCommonDesignerProjectChangeListener(ICommonDesignerProjectChangeListener listener) {
		// addIfAbsent ensures that a listener registered twice is still told of each event only
		// once.
		listeners.addIfAbsent(listener);
		hookWorkspace();
	}

	public static void removeCommonDesignerProjectChangeListener(ICommonDesignerProjectChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Synchronized so that two first registrations on different threads cannot hook the workspace
	 * twice.
	 */
	private static synchronized void hookWorkspace() {
		if (hooked) {
			return;
		}
		try {
			ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
				if (event.getDelta() != null) {
					// The root delta is the workspace root; its affected children are the projects
					// that changed.
					for (IResourceDelta child : event.getDelta().getAffectedChildren()) {
						projectChanged(child);
					}
				}
			}, IResourceChangeEvent.POST_CHANGE);
			// Set only after the hook succeeds, so a registration made while no workspace exists
			// tries again on the next registration.
			hooked = true;
		} catch (IllegalStateException e) {
			// no workspace (plain JVM): only direct fire calls reach the listeners
		}
	}

	private static void projectChanged(IResourceDelta delta) {
		if (!(delta.getResource() instanceof IProject)) {
			return;
		}
		IProject project = (IProject) delta.getResource();
		// A removed project is reported with the workspace project alone, since no designer
		// project is looked up for it.
		if (delta.getKind() == IResourceDelta.REMOVED) {
			fireProjectDeleted(project);
			return;
		}
		ICommonDesignerProject designerProject;
		try {
			designerProject = DominoResourcesPlugin.getDominoDesignerProject(project);
		} catch (NsfException e) {
			// A project that the designer plugin cannot open, or does not treat as a designer
			// project, raises no event.
			return;
		}
		if (designerProject == null) {
			return;
		}
		if (delta.getKind() == IResourceDelta.ADDED) {
			fireProjectAdded(designerProject);
			return;
		}
		fireProjectChanged(designerProject);
		// A one-element array, because the visitor lambda cannot assign to a local variable.
		final boolean[] controls = new boolean[1];
		try {
			delta.accept(d -> {
				IResource r = d.getResource();
				if (r.getType() == IResource.FILE && "xsp-config".equals(r.getFileExtension())) { //$NON-NLS-1$
					controls[0] = true;
				}
				// Once an xsp-config file is found, the visitor answers false and no further
				// children are entered. For example, a change to a folder holding a changed file
				// "x.xsp-config" fires changed, then registry changed.
				return !controls[0];
			});
		} catch (CoreException e) {
			// nothing more to tell
		}
		if (controls[0]) {
			fireRegistryChanged(designerProject);
		}
	}

	public static void fireProjectAdded(ICommonDesignerProject project) {
		for (ICommonDesignerProjectChangeListener l : listeners) {
			l.designerProjectAdded(project);
		}
	}

	public static void fireProjectDeleted(IProject project) {
		for (ICommonDesignerProjectChangeListener l : listeners) {
			l.designerProjectDeleted(project);
		}
	}

	public static void fireProjectChanged(ICommonDesignerProject project) {
		for (ICommonDesignerProjectChangeListener l : listeners) {
			l.designerProjectChanged(project);
		}
	}

	public static void fireRegistryChanged(ICommonDesignerProject project) {
		for (ICommonDesignerProjectChangeListener l : listeners) {
			l.designerProjectRegistryChanged(project);
		}
	}

	public static void firePropertiesChanged(ICommonDesignerProject project) {
		for (ICommonDesignerProjectChangeListener l : listeners) {
			l.designerProjectPropertiesChanged(project);
		}
	}
}
