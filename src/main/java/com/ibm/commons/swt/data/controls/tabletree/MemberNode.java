/*
 * Turns one member of the root's object into a tree row. The label is the member's display name,
 * and for an attribute the value is read from the root's data object through the root's loader.
 */
package com.ibm.commons.swt.data.controls.tabletree;

import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.NodeException;

/**
 * A member of the tree's object: its display name and, for an attribute, its value.
 */
public class MemberNode extends TreeNode {

	private final RootNode root;
	private final IMember member;

	public MemberNode(TreeNode parent, RootNode root, IMember member) {
		super(parent);
		this.root = root;
		this.member = member;
	}

	public IMember getMember() {
		return member;
	}

	public RootNode getRoot() {
		return root;
	}

	@Override
	public String getLabel() {
		return member.getDisplayName();
	}

	@Override
	public String getValue() {
		// Returns null for a member that is not an attribute, when there is no loader or object,
		// or when the read fails.
		if (member instanceof IAttribute && root.getLoader() != null && root.getDataObject() != null) {
			try {
				return root.getLoader().getValue(root.getDataObject(), (IAttribute) member);
			} catch (NodeException e) {
				return null;
			}
		}
		return null;
	}
}
