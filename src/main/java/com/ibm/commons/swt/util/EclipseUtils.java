package com.ibm.commons.swt.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers on the running workbench.
 */
public class EclipseUtils {

	/** The active editor of the active window, or null. */
	public static IEditorPart getCurrentEditor() {
		// Guards use outside a running workbench, where getWorkbench throws.
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage p = w != null ? w.getActivePage() : null;
		return p != null ? p.getActiveEditor() : null;
	}

	/** Asks the workspace to make a read-only file writable (team providers may check it out). */
	public static boolean ensureWritable(IFile file) {
		if (file == null || !file.isReadOnly()) {
			return true;
		}
		// validateEdit lets the workspace, or a team provider, make the file writable. A null
		// context means the user is not prompted.
		IStatus s = ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { file }, null);
		return s.isOK();
	}
}
