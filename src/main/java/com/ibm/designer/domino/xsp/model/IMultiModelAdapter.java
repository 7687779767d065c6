package com.ibm.designer.domino.xsp.model;

import java.util.Iterator;

/**
 * Interface for managing multiple models
 * 
 */

public interface IMultiModelAdapter {

	/**
	 * Add model
	 * 
	 * @param key
	 * @param model
	 * @return the model previously stored under the key
	 */
	public ISaveableModel addModel(String key, ISaveableModel model);

	/**
	 * Removes the entry for the key and returns the model that was stored under it, or null if
	 * there was none.
	 */
	public ISaveableModel removeModel(String key);

	/**
	 * Get model
	 * 
	 * @param key
	 * @return the model stored under the key
	 */
	public ISaveableModel getModel(String key);

	/**
	 * @return all the values
	 */
	public Iterator valueIterator();

}
