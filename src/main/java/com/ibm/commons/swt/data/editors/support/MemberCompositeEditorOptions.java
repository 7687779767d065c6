package com.ibm.commons.swt.data.editors.support;

import com.ibm.commons.iloader.node.IMember;

/**
 * Editor options bound to the member being edited.
 */
public abstract class MemberCompositeEditorOptions implements ICompositeEditorOptions {

	/**
	 * Null until setMember is called; this is the only state kept here.
	 */
	private IMember member;

	public IMember getMember() {
		return member;
	}

	public void setMember(IMember member) {
		this.member = member;
	}
}
