package com.ibm.commons.iloader.node;

/**
 * A list of string values held by an object.
 */
public interface IValueCollection {

	int size();

	String get(int index);

	/**
	 * The result tells whether the list changed.
	 */
	boolean add(int index, String value, DataChangeNotifier notifier);

	boolean set(int index, String value, DataChangeNotifier notifier);

	boolean remove(int index, DataChangeNotifier notifier);

	boolean removeAll(DataChangeNotifier notifier);
}
