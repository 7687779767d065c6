package com.ibm.designer.domino.ui.dialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.StatusManager;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.prj.resources.commons.IDesignElement;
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
	 * A failure is shown to the user; null then.
	 */
	public static IEditorPart openEditorWithImplicitLock(IDominoDesignerProject project, DesignerDesignElement designElement,
			String editorId, IWorkbenchPage page) {
		if (designElement == null || designElement.getFile() == null || page == null) {
			return null;
		}
		try {
			return page.openEditor(new DesignerFileEditorInput(designElement.getFile(), designElement), editorId);
		} catch (PartInitException e) {
			StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG | StatusManager.SHOW);
			return null;
		}
	}

	/**
	 * Opens a design element of the project in the editor of that id (its default editor when
	 * null), at the given editor's place when one is given.
	 */
	public static IEditorPart openDesignElement(IDominoDesignerProject project, IDesignElement designElement, IWorkbenchPage page,
			IEditorPart replacing, String editorId) throws PartInitException {
		if (designElement == null || !(designElement.getResource() instanceof IFile) || page == null) {
			return null;
		}
		IFile file = (IFile) designElement.getResource();
		DesignerDesignElement element = designElement instanceof DesignerDesignElement ? (DesignerDesignElement) designElement
				: new DesignerDesignElement(file, designElement.getMetaModelID());
		String id = editorId != null ? editorId : IDE.getEditorDescriptor(file, true, true).getId();
		if (replacing != null) {
			page.closeEditor(replacing, true);
		}
		return page.openEditor(new DesignerFileEditorInput(file, element), id);
	}

	/** The project's pages (XPages). */
	public static ILookup getXPageLookup(IDominoDesignerProject project) {
		return new DesignElementLookup(project, "metamodel.xpages"); //$NON-NLS-1$
	}
}
