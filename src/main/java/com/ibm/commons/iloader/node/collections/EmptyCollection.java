/*
 * An object collection whose size is always zero and which accepts no change.
 */
package com.ibm.commons.iloader.node.collections;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.IObjectCollection;

/**
 * A data provider with no object (a panel with nothing selected).
 */
public class EmptyCollection implements IObjectCollection {

	public int size() {
		return 0;
	}

	public Object get(int index) {
		// Every index fails, since there is no object; DataNode.getCurrentObject checks the size
		// first and so never reaches this.
		throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
	}

	/**
	 * The changes return false rather than throw, so callers must check the result.
	 */
	public boolean add(int index, Object object, DataChangeNotifier notifier) {
		return false;
	}

	public boolean set(int index, Object object, DataChangeNotifier notifier) {
		return false;
	}

	public boolean remove(int index, DataChangeNotifier notifier) {
		return false;
	}

	public boolean removeAll(DataChangeNotifier notifier) {
		return false;
	}

	public Object getParentObject() {
		return null;
	}
}
