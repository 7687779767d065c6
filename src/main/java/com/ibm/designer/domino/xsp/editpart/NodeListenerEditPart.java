/*
 * Edit part that refreshes itself whenever a node returned by getModelNodes changes. Each refresh
 * first removes its adapter, refreshes, and then adds a new adapter to every notifier among those
 * nodes; deactivate removes it. Subclasses can change the watched nodes through getModelNodes and
 * filter events through isEventImportant, which here accepts every event.
 */
package com.ibm.designer.domino.xsp.editpart;

import com.ibm.designer.domino.xsp.editor.EditorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Node;

public class NodeListenerEditPart extends FormElementEditPart {
	/**
	 * Null when nothing is hooked; unhookNodeListeners uses it as its flag.
	 */
	private INodeAdapter _nodeListener = null;
	private List _nodes;

	public void refresh() {
		if (EditorUtils.isOrphan(this))
			return;

		// Removing first keeps this refresh from adding a second adapter to the same nodes.
		unhookNodeListeners();
		super.refresh();
		hookNodeListeners();
	}

	protected void refreshChildren() {
		if (EditorUtils.isOrphan(this))
			return;

		super.refreshChildren();
	}

	/**
	 * Returns its argument unchanged.
	 */
	protected Object getNodeObject(Object node) {
		return node;
	}

	protected List getModelNodes() {
		Node node = EditorUtils.getNodeForModel(getModel());
		if (node != null) {
			// The node for the model, or no nodes when it cannot be resolved.
			return Collections.singletonList(node);
		} else {
			return Collections.EMPTY_LIST;
		}
	}

	protected boolean isEventImportant(INodeNotifier notifier, int eventType,
			Object changedFeature, Object oldValue, Object newValue, int pos) {
		return true;
	}

	private void hookNodeListeners() {
		List nodes = getModelNodes();
		// With no model nodes, no adapter is created, so _nodes stays null and unhookNodeListeners
		// skips it.
		if (!nodes.isEmpty()) {
			_nodeListener = new INodeAdapter() {
				public boolean isAdapterForType(Object type) {
					return false;
				}

				public void notifyChanged(INodeNotifier notifier,
						int eventType, Object changedFeature, Object oldValue,
						Object newValue, int pos) {
					if (isEventImportant(notifier, eventType, changedFeature,
							oldValue, newValue, pos))
						refresh();
				}
			};

			// Only the nodes that are notifiers are kept, since only those received the adapter.
			_nodes = new ArrayList(nodes.size());

			for (Iterator iter = nodes.iterator(); iter.hasNext();) {
				Node node = (Node) iter.next();
				if (node instanceof INodeNotifier) {
					INodeNotifier nodeNot = (INodeNotifier) node;
					nodeNot.addAdapter(_nodeListener);
					_nodes.add(nodeNot);
				}
			}
		}
	}

	public void deactivate() {
		unhookNodeListeners();
		super.deactivate();
	}

	private void unhookNodeListeners() {
		if (_nodeListener != null) {
			for (Iterator iter = _nodes.iterator(); iter.hasNext();) {
				INodeNotifier nodeNot = (INodeNotifier) iter.next();
				nodeNot.removeAdapter(_nodeListener);
			}
			_nodes.clear();
			_nodes = null;
			_nodeListener = null;
		}
	}
}
