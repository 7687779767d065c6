package com.ibm.commons.iloader.node;

/**
 * A list of objects held by a parent object.
 */
public interface IObjectCollection {

	int size();

	Object get(int index);

	/**
	 * The result tells whether the list changed; EmptyCollection always answers false.
	 */
	boolean add(int index, Object object, DataChangeNotifier notifier);

	boolean set(int index, Object object, DataChangeNotifier notifier);

	boolean remove(int index, DataChangeNotifier notifier);

	boolean removeAll(DataChangeNotifier notifier);

	/** The object that holds the collection. */
	Object getParentObject();
}
