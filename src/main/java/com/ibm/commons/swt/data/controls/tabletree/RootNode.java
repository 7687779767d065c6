package com.ibm.commons.swt.data.controls.tabletree;

import com.ibm.commons.iloader.node.ILoader;

/**
 * The root of a property tree: the object whose members the tree shows, and its loader.
 */
public class RootNode extends TreeNode {

	private final ILoader loader;
	private final Object dataObject;

	public RootNode(ILoader loader, Object dataObject) {
		super(null);
		this.loader = loader;
		this.dataObject = dataObject;
	}

	public ILoader getLoader() {
		return loader;
	}

	public Object getDataObject() {
		return dataObject;
	}

	@Override
	public String getLabel() {
		return String.valueOf(dataObject);
	}
}
