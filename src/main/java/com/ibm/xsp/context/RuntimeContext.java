package com.ibm.xsp.context;

import javax.faces.context.FacesContextFactory;

/**
 * Interface to access runtime-specific services,
 * for instance an alternative FacesContextFactory.
 * 
 */
public interface RuntimeContext {

	/**
	 * @return an alternative FacesContextFactory, or null
	 */
	FacesContextFactory getFacesContextFactory();

}
