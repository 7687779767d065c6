package com.ibm.xsp.model;

/**
 * {@link DataContainer} for storing data from views. 
 *
 */
public interface ViewDataContainer extends DataContainer {
	
	/**
	 * Returns the actual view
	 * 
	 * @return the actual view
	 */
	public Object getView();
}
