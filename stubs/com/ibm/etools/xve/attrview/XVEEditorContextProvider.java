/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.attrview;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

import com.ibm.etools.attrview.AVSelection;
import com.ibm.etools.attrview.AbstractEditorContextProvider;
import com.ibm.etools.xve.selection.XMLNodeList;
import com.ibm.etools.xve.selection.XMLNodeSelectionMediator;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

/**
 * The editor context of a visual editor: its selection is the DOM nodes selected in the design (the selection
 * mediator's nodes, else the edit parts selected in the viewer, else the node the range is in); a selection change of
 * the part's site is a context change, the selection event its source.
 */
public class XVEEditorContextProvider extends AbstractEditorContextProvider {

	public XVEEditorContextProvider(IWorkbenchPart part) {
		super(part);
		part.getSite().getSelectionProvider().addSelectionChangedListener(this::fireContextChanged);
	}

	public AVSelection getSelection() {
		XMLSelectionMediator mediator = (XMLSelectionMediator) getWorkbenchPart().getAdapter(XMLNodeSelectionMediator.class);
		GraphicalViewer viewer = (GraphicalViewer) getWorkbenchPart().getAdapter(GraphicalViewer.class);
		if (mediator == null || viewer == null) {
			return null;
		}
		XMLNodeList nodes = new XMLNodeList();
		if (mediator.getNodeList() != null) {
			return (IXVEAVSelection) mediator::getNodeList;
		}
		for (Object part : viewer.getSelectedEditParts()) {
			if (((EditPart) part).getModel() instanceof Node) {
				nodes.appendNode((Node) ((EditPart) part).getModel());
			}
		}
		Range range = mediator.getRange();
		if (nodes.getLength() == 0 && range != null) {
			Node start = range.getStartContainer();
			NodeList children = start.getChildNodes();
			nodes.appendNode(range.getEndContainer() == start && range.getEndOffset() == range.getStartOffset() + 1 ? children.item(range.getStartOffset()) : start);
		}
		return (IXVEAVSelection) () -> nodes;
	}
}
