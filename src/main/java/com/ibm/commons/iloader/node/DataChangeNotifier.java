package com.ibm.commons.iloader.node;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every data node that shares it that a member of an object changed, so each node's
 * listeners (controls showing the same object) refresh.
 */
public class DataChangeNotifier {

	private final List<DataNode> nodes = new ArrayList<DataNode>();

	/**
	 * Registering twice keeps one entry, so a node is told once.
	 */
	void register(DataNode node) {
		if (!nodes.contains(node)) {
			nodes.add(node);
		}
	}

	void unregister(DataNode node) {
		nodes.remove(node);
	}

	/**
	 * A change of member on object: each node holding that object notifies its listeners.
	 */
	public void notifyValueChanged(Object object, IMember member) {
		// Iterates a copy, so nodes may register or unregister while being told.
		for (DataNode node : new ArrayList<DataNode>(nodes)) {
			// Matched by identity; nodes not holding the object are skipped.
			int row = node.indexOf(object);
			if (row >= 0) {
				node.fireValueChanged(row, object, member);
			}
		}
	}
}
