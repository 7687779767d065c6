package com.ibm.designer.domino.ui.dialog;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ide.resources.util.DesignElementLookup;
import com.ibm.designer.domino.ui.commons.extensions.DesignerFileEditorInput;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.ibm.designer.prj.resources.commons.IDesignElementFilter;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Design elements of a project for the designer's pickers.
 */
public class DesignElementUtil {

	/** The project's pages (XPages). */
	public static ILookup getXPageLookup(IDominoDesignerProject project) {
		return new DesignElementLookup(project, "metamodel.xpages"); //$NON-NLS-1$
	}

	/** The project's style sheets, by name. */
	public static IDesignElement[] getStyleSheets(IDominoDesignerProject project) throws DesignerProjectException {
		return project.getDesignElements("metamodel.stylesheets", null, false, IDesignElementFilter.SORTING_ASCENDING); //$NON-NLS-1$
	}

	/** The name a path ends with ("/css/site.css" gives "site.css"). */
	public static String getNameBasedOnPath(String path) {
		// Backslashes count as separators too. Without any separator, lastIndexOf gives -1 and the
		// whole string is the name.
		String p = path.replace('\\', '/');
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/** The element named as the path ends (its file name), or null. */
	public static IDesignElement findDesignElement(String path, IDesignElement[] elements) {
		if (path == null || elements == null) {
			return null;
		}
		String name = getNameBasedOnPath(path);
		for (IDesignElement e : elements) {
			// Only the file name is compared, ignoring case. So "/a/X.css" matches the first
			// element named "x.css", and an element with a null name never matches.
			if (name.equalsIgnoreCase(e.getName())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Opens the design element's file in the editor of that id (the file's default editor when
	 * none), at the marker when one is given.
	 */
	public static IEditorPart openDesignElement(IDominoDesignerProject project, IDesignElement element, IWorkbenchPage page, IMarker marker,
			String editorId) throws PartInitException {
		// Nothing to open answers null rather than throwing.
		if (element == null || element.getFile() == null || page == null) {
			return null;
		}
		// With an editor id, the file is opened in that editor as a plain file input. Otherwise
		// IDE chooses the editor from the file.
		IEditorPart editor = editorId != null ? page.openEditor(new FileEditorInput(element.getFile()), editorId)
				: IDE.openEditor(page, element.getFile());
		// The marker is applied only when an editor actually opened.
		if (marker != null && editor != null) {
			IDE.gotoMarker(editor, marker);
		}
		return editor;
	}

	/**
	 * Opens the file of a design element in the editor of that id (the design element's editor
	 * input carries the element); the element is edited by this workbench only while it is open.
	 * A failure is shown to the user; null then.
	 */
	public static IEditorPart openEditorWithImplicitLock(IDominoDesignerProject project, DesignerDesignElement designElement,
			String editorId, IWorkbenchPage page) {
		if (designElement == null || designElement.getFile() == null || page == null) {
			return null;
		}
		try {
			// The designer input lets the opened editor reach the design element, not just its
			// file.
			return page.openEditor(new DesignerFileEditorInput(designElement.getFile(), designElement), editorId);
		} catch (PartInitException e) {
			// The failure is logged and shown to the user here, so callers only see null.
			StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG | StatusManager.SHOW);
			return null;
		}
	}
}
