package com.ibm.designer.runtime.domino.bootstrap.adapter;

import java.security.Principal;

/**
 * The user that the back end's HTTP task signed in: the name, then the user's names and groups
 * as the back end lists them (first entry: the user's own name).
 */
public class DominoAuthContext implements Principal {
	private final String name;
	private final String[] userGroupList;

	public DominoAuthContext(String name, String[] userGroupList) {
		this.name = name;
		// Kept and returned as given, so changes by the caller show through.
		this.userGroupList = userGroupList;
	}

	public String getName() {
		return name;
	}

	public String[] getUserGroupList() {
		return userGroupList;
	}
}
