/*
 * Chooses the drag tracker for an edit part. A part inside an embedded custom control gets
 * XSPCcDragTracker, and tabbedPanel or tabPanel elements get XSPTabbedPanelDragTracker. Other
 * elements get XSPElementDragTracker unless they are table cells, and everything else gets
 * XSPSelectionDragTracker.
 */
package com.ibm.designer.domino.xsp.tools;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.editpart.ElementEditPart;
import com.ibm.etools.xve.editpart.TextEditPart;
import com.ibm.etools.xve.selection.handlers.TableInfo;
import com.ibm.etools.xve.tools.DefaultDragTrackerFactory;

import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.w3c.dom.Node;

/**
 * DragTrackerFactory for XSP edit parts.
 * 
 */
public class XSPDragTrackerFactory extends DefaultDragTrackerFactory {

	public DragTracker getDragTracker(EditPart editPart) {
		if (EditorUtils.isInEmbeddedCControl(editPart, true)) {
			return new XSPCcDragTracker(editPart);
		} else {
			if (editPart instanceof ElementEditPart) {
				Node node = ((ElementEditPart) editPart).getNode();
				if (node != null && (FormModelUtil.isTag(node, "tabbedPanel", FormModelUtil.getNamespaceUri()) || (FormModelUtil.isTag(node, "tabPanel", FormModelUtil.getNamespaceUri())))) {

					return new XSPTabbedPanelDragTracker(editPart);
				}

				if (hasTracker(editPart)) {
					return new XSPElementDragTracker(editPart);
				} else {
					return new XSPSelectionDragTracker(editPart);
				}
			} else if (editPart instanceof TextEditPart) {
				return new XSPSelectionDragTracker(editPart);
			}
		}

		return new XSPSelectionDragTracker(editPart);
	}

	/**
	 * Returns false only for table cells, which then get the plain selection tracker.
	 */
	protected boolean hasTracker(EditPart part) {
		if (TableInfo.isCell(part)) {
			return false;
		} else {
			return true;
		}
	}
}
