package com.ibm.designer.runtime.directory;

/**
 * A directory of users that an application resolves the signed-in user against.
 */
public interface DirectoryServer {
	/** The directory entry of the signed-in user of that name. */
	DirectoryUser getAuthenticatedUser(String userName) throws DirectoryException;
	String getDirectoryAdministrator();
	String getDirectoryManufacturer();
	/**
	 * A short kind name; EmptyDirectoryServer answers "Empty".
	 */
	String getDirectoryType();
}
