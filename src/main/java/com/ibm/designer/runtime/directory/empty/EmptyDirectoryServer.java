/*
 * Answers each user look-up with a fresh entry that holds only the given name, as both its name
 * and full name, with no mail and empty group and role lists. The properties map is kept as passed
 * and is returned by getProperties.
 */
package com.ibm.designer.runtime.directory.empty;

import java.util.Map;

import com.ibm.designer.runtime.directory.DirectoryException;
import com.ibm.designer.runtime.directory.DirectoryServer;
import com.ibm.designer.runtime.directory.DirectoryUser;
import com.ibm.designer.runtime.directory.EmfDirectoryFactory;

/**
 * A directory that holds no one: a user is known by name only. Subclasses fill the user in
 * _getAuthenticatedUser.
 */
public class EmptyDirectoryServer implements DirectoryServer {

	private final Map props;

	public EmptyDirectoryServer(Map props) {
		this.props = props;
	}

	public Map getProperties() {
		return props;
	}

	/**
	 * Public entry point that only delegates, so an override of _getAuthenticatedUser changes what
	 * every look-up returns.
	 */
	public DirectoryUser getAuthenticatedUser(String userName) throws DirectoryException {
		return _getAuthenticatedUser(userName);
	}

	public DirectoryUser _getAuthenticatedUser(String userName) throws DirectoryException {
		DirectoryUser user = EmfDirectoryFactory.eINSTANCE.createDirectoryUser();
		user.setName(userName);
		user.setFullName(userName);
		return user;
	}

	public String getDirectoryAdministrator() {
		return ""; //$NON-NLS-1$
	}

	public String getDirectoryManufacturer() {
		return ""; //$NON-NLS-1$
	}

	public String getDirectoryType() {
		return "Empty"; //$NON-NLS-1$
	}
}
