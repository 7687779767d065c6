package com.ibm.xsp.beanmanagement;

import com.ibm.xsp.model.DataContainer;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

/**
 * This interface define a bean manager.  
 */
public interface FacesBeanManager {

	/**
	 * Scope names
	 */
	public static final String SCOPE_APPLICATION	= "application";
	/**
	 * The same strings as in FacesBeanManagement, which uses them as registry keys, so keep both
	 * sets identical.
	 */
	public static final String SCOPE_SESSION	= "session";
	public static final String SCOPE_VIEW		= "view";
	public static final String SCOPE_REQUEST	= "request";
	
	/**
	 * Clear all the beans of this scope.
	 * 
	 * @param context the faces context.
	 */
	void clear(FacesContext context);

	/**
	 * Returns a bean based on its name.
	 * 
	 * @param context the faces context.
	 * @param name a bean name.
	 * @return the object.
	 */
	DataContainer getBean(FacesContext context, String name) throws FacesException ;

	/**
	 * Insert the specified bean, or remove it when the container is null.
	 * 
	 * @param context the faces context.
	 * @param name the bean name.
	 * @param container the data container.
	 */
	void putBean(FacesContext context, String name, DataContainer container) throws FacesException;

	/**
	 * Remove the specified bean.
	 * 
	 * @param context the faces context.
	 * @param name the bean name.
	 */
	void removeBean(FacesContext context, String name) throws FacesException;
}
