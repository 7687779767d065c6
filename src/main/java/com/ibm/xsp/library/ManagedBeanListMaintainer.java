package com.ibm.xsp.library;

import java.util.Map;

/**
 * A holder of managed bean names and their classes, told when class loader files, xsp.properties
 * or faces config change.
 */
public interface ManagedBeanListMaintainer {
	
	/**
	 * @return the managed bean names mapped to their classes
	 */
	public Map<String, Class<?>> getManagedBeanInfo();

	/**
	 * @return True indicates that this maintainer should listen for file or
	 *         state changes.
	 */
	public boolean isListenForChanges();

	/**
	 * Notifies that class loader files have changed.
	 */
	public void notifyClassLoaderFilesChanged();

	/**
	 * Notifies that an xsp.properties setting has changed.
	 */
	public void notifyXspPropertiesChanged();

	/**
	 * Notifies that the faces config has changed.
	 */
	public void notifyFacesConfigChanged();

	/**
	 * Called when the maintainer is no longer needed.
	 */
	public void destroy();
}
