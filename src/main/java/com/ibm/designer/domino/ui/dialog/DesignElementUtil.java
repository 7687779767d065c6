package com.ibm.designer.domino.ui.dialog;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ide.resources.util.DesignElementLookup;
import com.ibm.designer.domino.ui.commons.extensions.DesignerFileEditorInput;

/**
 * Design elements of a project for the designer's pickers.
 */
public class DesignElementUtil {

	/**
	 * Opens the file of a design element in the editor of that id (the design element's editor
	 * input carries the element); the element is edited by this workbench only while it is open.
	 */
	public static IEditorPart openEditorWithImplicitLock(IDominoDesignerProject project, DesignerDesignElement designElement,
			String editorId, IWorkbenchPage page) throws PartInitException {
		if (designElement == null || designElement.getFile() == null || page == null) {
			return null;
		}
		return page.openEditor(new DesignerFileEditorInput(designElement.getFile(), designElement), editorId);
	}

	/** The project's pages (XPages). */
	public static ILookup getXPageLookup(IDominoDesignerProject project) {
		return new DesignElementLookup(project, "metamodel.xpages"); //$NON-NLS-1$
	}
}
