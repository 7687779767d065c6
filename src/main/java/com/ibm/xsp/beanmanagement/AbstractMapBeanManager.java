/*
 * Implements the FacesBeanManager operations on top of whatever map a subclass returns from
 * getMap. Each call fetches that map fresh for the given context and reads or writes it directly.
 */
package com.ibm.xsp.beanmanagement;

import com.ibm.xsp.model.DataContainer;

import java.util.Map;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

/**
 * This class implement a bean manager using a map.
 */
public abstract class AbstractMapBeanManager implements FacesBeanManager {

	/**
	 * Empties the entire backing map, including entries that were not stored through this manager.
	 */
	public void clear(FacesContext context) {
		Map<String, Object> map = getMap(context);
		map.clear();
	}
	
	public DataContainer getBean(FacesContext context, String name) throws FacesException {
		Map<String, Object> map = getMap(context);
		Object en = map.get(name);
		// A missing name yields null. Any other object stored under that name in the same map
		// makes this cast throw ClassCastException.
		return (DataContainer)en;
	}

	public void putBean(FacesContext context, String name, DataContainer value) throws FacesException {
		Map<String, Object> map = getMap(context);
		// A null value removes the entry instead of storing null, as the interface contract
		// describes.
		if(null==value) {
			map.remove(name);
		} else {
			map.put(name, value);
		}
	}
	
	public void removeBean(FacesContext context, String name)
			throws FacesException {
		Map<String, Object> map = getMap(context);
		map.remove(name);
	}
	
	protected abstract Map<String,Object> getMap(FacesContext context);
}
