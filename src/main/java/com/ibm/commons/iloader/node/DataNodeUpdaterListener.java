package com.ibm.commons.iloader.node;

/**
 * A listener that keeps a data node up to date with changes made outside it; it is given the node
 * it is added to.
 */
public interface DataNodeUpdaterListener {

	/**
	 * Called with the node the listener is added to, so it can push outside changes into that
	 * node.
	 */
	void setDataNode(DataNode dataNode);
}
