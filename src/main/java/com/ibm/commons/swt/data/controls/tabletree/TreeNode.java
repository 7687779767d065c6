package com.ibm.commons.swt.data.controls.tabletree;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a property tree: a label, an optional value and child rows.
 */
public abstract class TreeNode {

	private final TreeNode parent;
	private final List<TreeNode> children = new ArrayList<TreeNode>();

	protected TreeNode(TreeNode parent) {
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public TreeNode getParent() {
		return parent;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public abstract String getLabel();

	/** The value shown in the value column (null for none). */
	public String getValue() {
		return null;
	}
}
