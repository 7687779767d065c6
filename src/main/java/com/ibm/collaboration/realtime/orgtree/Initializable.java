package com.ibm.collaboration.realtime.orgtree;

/**
 * Interface which defines an {@code init()} method which is called when an object is created from a properties file.
 * Classes which implement this interface need to have a no-argument contructor in order to be loaded by reflection.
 * 
 */
public interface Initializable {
	/**
	 * Any exception thrown here is wrapped in an OrgTreeException by OrgTreeProviderFactory, which
	 * then abandons the object.
	 */
	public void init() throws Exception;
}
