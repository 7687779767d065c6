/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.outlineview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Node;

/** An element in the outline: its tag name; its children are its elements and non-blank texts. */
public class ElementTreeEditPart extends AbstractTreeEditPart implements INodeAdapter {

	public ElementTreeEditPart(Node element) {
		super(element);
	}

	@Override
	protected String getText() {
		return ((Node) getModel()).getNodeName();
	}

	@Override
	protected Image getImage() {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT) : null;
	}

	@Override
	protected List getModelChildren() {
		List children = new ArrayList();
		for (Node n = ((Node) getModel()).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE || (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() > 0)) {
				children.add(n);
			}
		}
		return children;
	}

	@Override
	public void activate() {
		super.activate();
		if (getModel() instanceof INodeNotifier) {
			((INodeNotifier) getModel()).addAdapter(this);
		}
	}

	@Override
	public void deactivate() {
		if (getModel() instanceof INodeNotifier) {
			((INodeNotifier) getModel()).removeAdapter(this);
		}
		super.deactivate();
	}

	public boolean isAdapterForType(Object type) {
		return type == ElementTreeEditPart.class;
	}

	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
		if (isActive()) {
			refreshChildren();
			refreshVisuals();
		}
	}
}
