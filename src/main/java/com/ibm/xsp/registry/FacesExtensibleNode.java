package com.ibm.xsp.registry;

/**
 * Represents a node in the registry that is extensible
 * 
 * This lets you add and retrieve any other object.
 */
public interface FacesExtensibleNode {

	/**
	 * Returns whatever object was stored under the key.
	 */
	public Object getExtension(String key);
	
	public void setExtension(String key, Object value);
	
}
