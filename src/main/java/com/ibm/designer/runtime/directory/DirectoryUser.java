package com.ibm.designer.runtime.directory;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as a directory knows it: name, full name, mail address, groups and roles.
 */
public class DirectoryUser {
	private String name;
	private String fullName;
	private String mail;
	/**
	 * Final and handed out as is, so callers fill groups and roles through the getters. Both start
	 * empty.
	 */
	private final List<String> groups = new ArrayList<String>();
	private final List<String> roles = new ArrayList<String>();

	/**
	 * Protected: instances come from EmfDirectoryFactory in this package or from subclasses.
	 */
	protected DirectoryUser() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	/** The user's groups, to be filled in place. */
	public List<String> getGroups() {
		return groups;
	}

	/** The user's roles, to be filled in place. */
	public List<String> getRoles() {
		return roles;
	}
}
