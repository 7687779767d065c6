package com.ibm.commons.swt.data.controls.tabletree;

/**
 * A category of members in a property tree.
 */
public class CategoryNode extends TreeNode {

	private final String category;

	public CategoryNode(TreeNode parent, String category) {
		super(parent);
		this.category = category;
	}

	@Override
	public String getLabel() {
		return category;
	}
}
