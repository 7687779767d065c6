/*
 * Holds at most one object, so its size is 0 or 1 and 0 is its only valid index.
 */
package com.ibm.commons.iloader.node.collections;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.IObjectCollection;

/**
 * A data provider of one object (the object a panel edits); it is also its parent object.
 */
public class SingleCollection implements IObjectCollection {

	private Object object;

	public SingleCollection(Object object) {
		this.object = object;
	}

	public int size() {
		// A null object counts as empty.
		return object != null ? 1 : 0;
	}

	public Object get(int index) {
		if (index != 0 || object == null) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
		}
		return object;
	}

	public boolean add(int index, Object newObject, DataChangeNotifier notifier) {
		// add only fills an empty slot at index 0; a second add returns false and keeps the first
		// object.
		if (object == null && index == 0) {
			object = newObject;
			return true;
		}
		return false;
	}

	/**
	 * set at index 0 replaces the object even when empty, and setting null empties the collection.
	 */
	public boolean set(int index, Object newObject, DataChangeNotifier notifier) {
		if (index != 0) {
			return false;
		}
		object = newObject;
		return true;
	}

	public boolean remove(int index, DataChangeNotifier notifier) {
		if (index != 0 || object == null) {
			return false;
		}
		object = null;
		return true;
	}

	/**
	 * Returns true even when already empty.
	 */
	public boolean removeAll(DataChangeNotifier notifier) {
		object = null;
		return true;
	}

	public Object getParentObject() {
		// The parent is the held object itself, so it is null when empty.
		return object;
	}
}
