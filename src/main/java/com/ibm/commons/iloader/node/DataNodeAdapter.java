package com.ibm.commons.iloader.node;

/**
 * Listener of a data node; override the events wanted.
 */
public class DataNodeAdapter {

	/**
	 * A value of the object at row index changed; attr is null when the member is not an
	 * attribute.
	 */
	public void onValueChanged(DataNode node, int index, Object dataObject, IAttribute attr) {
	}

	/** The node was pointed at other data (class, provider or row). */
	public void onDataChanged(DataNode node) {
	}
}
