package com.ibm.commons.iloader.node.views;

import com.ibm.commons.iloader.node.DataNode;

/**
 * Binds a composite (through its "com.ibm.commons.ui.datanode" data) to the data node its data
 * controls edit.
 */
public class DataNodeBinding {

	private DataNode dataNode;

	public DataNodeBinding(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public DataNode getDataNode() {
		return dataNode;
	}

	/**
	 * Rebinds the composite's controls to another node.
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}
}
