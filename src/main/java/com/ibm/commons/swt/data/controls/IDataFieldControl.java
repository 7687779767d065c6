package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.views.DataNodeBinding;

import org.eclipse.swt.widgets.Control;

/**
 * A control that shows and edits one attribute of a data node.
 */
public interface IDataFieldControl {

	Control getControl();

	DataNode getDataNode();

	void setDataNode(DataNode dataNode);

	void setDataNodeBinding(DataNodeBinding binding);

	String getAttributeName();

	void setAttributeName(String attributeName);
}
