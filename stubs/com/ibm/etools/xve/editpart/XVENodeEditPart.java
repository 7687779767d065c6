/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpart;

import com.ibm.etools.xve.renderer.figures.ElementFigure;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Node;

import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.selection.handlers.HighlightHandler;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;
import com.ibm.etools.xve.selection.handlers.SelectionHandlerFactory;
import com.ibm.etools.xve.viewer.ViewerUtil;
import com.ibm.etools.xve.viewer.XMLGraphicalViewer;
import com.ibm.etools.xve.viewer.XMLNodeEditPart;

/**
 * Base of the edit parts that show a DOM node; its children are the node's children. A part that is a node adapter
 * listens to its node (when the node is a notifier of the structured model) while it is active.
 */
public abstract class XVENodeEditPart extends AbstractGraphicalEditPart implements XMLNodeEditPart, NodeEditPart {

	public Node getNode() {
		return getNode(getModel());
	}

	/** The DOM node of a model object (a node or a node wrapper). */
	protected Node getNode(Object model) {
		if (model instanceof NodeWrapper) {
			return ((NodeWrapper) model).getNode();
		}
		return model instanceof Node ? (Node) model : null;
	}

	/** The object a model stands for: its DOM node, or the document of a model wrapper. */
	protected Object getNodeObject(Object model) {
		Node n = getNode(model);
		if (n != null) {
			return n;
		}
		return model instanceof ModelWrapper ? ((ModelWrapper) model).getDocument() : model;
	}

	/** Where the document of this part's node comes from (its structured model's base location), or null. */
	protected String getBaseLocation() {
		Node n = getNode();
		org.w3c.dom.Document doc = n == null ? null : n.getNodeType() == Node.DOCUMENT_NODE ? (org.w3c.dom.Document) n : n.getOwnerDocument();
		return doc instanceof org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument
				? ((org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument) doc).getModel().getBaseLocation() : null;
	}

	/** True when this part shows a document embedded in another (e.g. an included control). */
	public boolean isEmbeddedDocument() {
		return false;
	}

	@Override
	protected List getModelChildren() {
		Node node = getNode();
		List children = new ArrayList();
		if (node != null) {
			for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c.getNodeType() == Node.ELEMENT_NODE || (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().length() > 0)) {
					children.add(c);
				}
			}
		}
		return wrapModelChildren(children);
	}

	protected List wrapModelChildren(List children) {
		return children;
	}

	@Override
	protected IFigure createFigure() {
		IFigure figure = ViewerUtil.getXMLGraphicalViewer(this).getFigureFactory().createFigure(this);
		if (figure instanceof ElementFigure && getModel() instanceof org.w3c.dom.Element) {
			((ElementFigure) figure).setTagName(((org.w3c.dom.Element) getModel()).getTagName());
		}
		return figure;
	}

	/** The viewer that shows this part (spelled as the framework's view nodes spell it). */
	public XMLGraphicalViewer getXMLGrapicalViewer() {
		return ViewerUtil.getXMLGraphicalViewer(this);
	}

	/** The visual editor's viewer of this part, or null when the part is shown elsewhere. */
	protected XVEGraphicalViewer getXVEGraphicalViewer() {
		return getViewer() instanceof XVEGraphicalViewer ? (XVEGraphicalViewer) getViewer() : null;
	}

	/** Gives the selection and highlight handlers of this part from the viewer's factory. */
	@Override
	public Object getAdapter(Class key) {
		if ((key == SelectionHandler.class || key == HighlightHandler.class) && getViewer() instanceof XVEGraphicalViewer) {
			SelectionHandlerFactory f = ((XVEGraphicalViewer) getViewer()).getSelectionHandlerFactory();
			return key == SelectionHandler.class ? f.createSelectionHandler(this) : f.createHighlightHandler(this);
		}
		return super.getAdapter(key);
	}

	@Override
	public DragTracker getDragTracker(Request request) {
		if (getViewer() instanceof XVEGraphicalViewer) {
			return ((XVEGraphicalViewer) getViewer()).getDragTrackerFactory().getDragTracker(this);
		}
		return super.getDragTracker(request);
	}

	@Override
	protected void createEditPolicies() {
		ViewerUtil.getXMLGraphicalViewer(this).installEditPolicies(this);
	}

	@Override
	public void activate() {
		super.activate();
		if (this instanceof INodeAdapter && getNode() instanceof INodeNotifier) {
			((INodeNotifier) getNode()).addAdapter((INodeAdapter) this);
		}
	}

	@Override
	public void deactivate() {
		if (this instanceof INodeAdapter && getNode() instanceof INodeNotifier) {
			((INodeNotifier) getNode()).removeAdapter((INodeAdapter) this);
		}
		super.deactivate();
	}
}
