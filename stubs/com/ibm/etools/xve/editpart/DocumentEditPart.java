/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpart;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The edit part of a document: the root of what the design view shows. It listens to its document and refreshes when
 * the document's children change (the view added to an empty page).
 */
public class DocumentEditPart extends XVENodeEditPart implements INodeAdapter {

	public Node getNode() {
		Object model = getModel();
		if (model instanceof ModelWrapper) {
			return ((ModelWrapper) model).getDocument();
		}
		return super.getNode();
	}

	public NodeList getChildNodes() {
		return getNode().getChildNodes();
	}

	public boolean isAdapterForType(Object type) {
		return type == DocumentEditPart.class;
	}

	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
		if (isActive()) {
			refresh();
		}
	}
}
