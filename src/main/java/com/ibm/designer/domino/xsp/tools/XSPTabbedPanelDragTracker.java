/*
 * Drag tracker for tabbed panels that ignores dragging and reacts to clicks. A right click on a
 * tabPanel or tabbedPanel node collapses the current range onto that node, and a tabbedPanel with
 * no range is selected as a node instead. Selection rises to the outermost ancestor whose handler
 * forbids child selection and lets a custom handler substitute the part. It then places a caret or
 * builds the part list according to the CTRL and SHIFT keys.
 */
package com.ibm.designer.domino.xsp.tools;

import com.ibm.commons.xml.xpath.NodeListImpl;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.internal.selection.EditPartSelectionUtil;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

public class XSPTabbedPanelDragTracker extends XSPSelectionDragTracker {

	public XSPTabbedPanelDragTracker(EditPart source) {
		super(source);
	}
	
	protected boolean handleButtonDown(int button) {
		if (button==1 || button==3) {
			// The part under the pointer is raised by getSourcePart but used only for a right
			// click. Both handled tags consume the event, even a tabPanel with no range.
			EditPart source = getSourcePart(getCurrentEditPart(getLocation()));
			if (button==3) {
				// right click on a tab or tabbed panel moves the selection onto that node
				Node nodeObj = EditorUtils.getNodeForEditPart(source);
				if (FormModelUtil.isTag(nodeObj, "tabPanel", FormModelUtil.getNamespaceUri())) {
					XMLSelectionMediator selmed = getSelectionMediator();
					Range range = selmed.getRange();
					if (range!=null) {
						range.setStart(nodeObj,0);
						range.setEnd(nodeObj,0);
						selmed.setRange(range);
					}
				        return true;
				}
				if (FormModelUtil.isTag(nodeObj, "tabbedPanel", FormModelUtil.getNamespaceUri())) {
					XMLSelectionMediator selmed = getSelectionMediator();
					Range range = selmed.getRange();
					if (range!=null) {
						range.setStart(nodeObj,0);
						range.setEnd(nodeObj,0);
						selmed.setRange(range);
					}
					else {
						NodeListImpl nodeList = new NodeListImpl();
						nodeList.add(nodeObj);
						selmed.setNodeList(nodeList);
					}
					return true;
				}
			}
		}
		return super.handleButtonDown(button);
	}
	
	// dragging is ignored
	protected boolean handleDragInProgress() {
			// Returning true without calling super turns off the parent tracker's table-cell and
			// range selection.
			return true;
	}
	
	private EditPart getSourcePart(EditPart part) {
		EditPart editPart = null;
		// The loop runs to the root without breaking, so the outermost match wins. For a part
		// inside B inside A, where both forbid child selection, A is returned.
		for (EditPart ep = part; ep != null; ep = ep.getParent()) {
			SelectionHandler sh = getSelectionHandler(ep);
			if (sh != null && !sh.canSelectChild()) {
				editPart = ep; 
			}
		}
		
		return editPart != null ? editPart : part;
	}
	
	private EditPart getCurrentEditPart(Point p) {
		EditPartViewer currentViewer = getCurrentViewer();
		if (currentViewer instanceof XVEGraphicalViewerImpl) {
			XVEGraphicalViewerImpl viewer = (XVEGraphicalViewerImpl)currentViewer;
			return viewer.findObjectAt(p);
		}
		return null;
	}
	
	/**
	 * The caret goes before the part in its parent, or after it when current lies before that
	 * position; at child index 2 the offset is 2 or 3. Returns null when the parent's handler
	 * refuses a caret or the part is not listed.
	 */
	private EditPartLocation adjustRange(EditPart part, EditPartLocation current) {
		EditPartLocation location = null;
		if (part != null) {
			EditPart parent = part.getParent();
			SelectionHandler sh = getSelectionHandler(parent);
			if (sh != null && sh.acceptCaret()) {
				int index = parent.getChildren().indexOf(part);
				if (index >= 0) {
					location = new EditPartLocation(parent, index);
					if (current != null &&
							EditPartSelectionUtil.isForward(current, location)) {
						location = new EditPartLocation(parent, index + 1);
					}
				}
			}
		}
		return location;
	}
	
	/**
	 * Allow an XSPCustomSelectionHandler to supply a different EditPart when 
	 * using the SelectionHandler's acceptNodeSelection.
	 */
	private EditPart getEditPartForNodeSelection(EditPart part) {
		EditPart result = null;
		if (part != null) {
			SelectionHandler sh = getSelectionHandler(part);
			if (sh instanceof XSPCustomSelectionHandler) {
				result = ((XSPCustomSelectionHandler)sh).getEditPartForNodeSelection(part);
			}
		}
		return result;
	}
	
	
	protected void performSelection() {
		if (hasSelectionOccurred())
			return;
		
		// Set before every path below, including the early returns.
		setFlag(64, true);
		
		EditPart editPart = getSourcePart(getSourceEditPart());
		EditPart preferred = getEditPartForNodeSelection(editPart);
		
		if (preferred != null) {
			editPart = preferred;
			if (getSelectionHandler(editPart).acceptNodeSelection() == false) {
				// place the caret at the start of the supplied part
				EditPartLocation location = new EditPartLocation(editPart, 0);
				if (location != null) {
					setEditPartRange(location, location);
					editPart.setFocus(true);
				}
				return;
			}
		} else if (getSelectionHandler(editPart).acceptNodeSelection() == false) {
			EditPartLocation location = adjustRange(editPart, null);
			if (location != null) 
				setEditPartRange(location, location);
			return;
		}
		SelectionHandler sh = getSelectionHandler(editPart);
		List current = getEditPartList();
		// CTRL or SHIFT keep the existing list only if the handler accepts adding to it; otherwise
		// they select the part alone.
		List possibles = sh != null && sh.acceptMultiSelection(current) ?
				current : null;
		List newList = null;
		// With CTRL, a part already selected is toggled off. This is checked against the full
		// current list, not possibles.
		if (getCurrentInput().isControlKeyDown()) {
			// CTRL pressed
			if (current != null && current.contains(editPart))
				newList = getNewEditPartList(current, editPart, false);
			else
				newList = getNewEditPartList(possibles, editPart, true);
		} else if (getCurrentInput().isShiftKeyDown()) {
			// SHIFT pressed
			// We want multiple selection if the SH supports it.
			// Otherwise single select it.
			newList = getNewEditPartList(possibles, editPart, true);
		}
		else {
		  newList = getNewEditPartList(null,editPart, true);
		}
	   setEditPartList(newList);
		
	}
	
	/**
	 * Copies current, drops one occurrence of addition, and appends it again when union is true.
	 * Example: [A, B] with A gives [B, A] for union and [B] otherwise; a null current gives [A] or
	 * an empty list.
	 */
	private List getNewEditPartList(List current, EditPart addition, boolean union) {
		List result = new ArrayList();
		if ( current != null )
		 result.addAll(current);
		if (result.contains(addition))
			result.remove(addition);
		if (union)
			 result.add(addition);
		return result;
	}	
	
}
