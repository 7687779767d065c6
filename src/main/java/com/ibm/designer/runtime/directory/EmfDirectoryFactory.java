package com.ibm.designer.runtime.directory;

/**
 * Creates the objects of the directory model.
 */
public class EmfDirectoryFactory {
	/**
	 * Holds no state, so one shared instance serves every caller.
	 */
	public static final EmfDirectoryFactory eINSTANCE = new EmfDirectoryFactory();

	public DirectoryUser createDirectoryUser() {
		return new DirectoryUser();
	}
}
