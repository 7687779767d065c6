package com.ibm.xsp.beanmanagement;

import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * This class manages the request scope transient storage of application objects.
 */
public class RequestBeanManager extends AbstractMapBeanManager {
	
	/**
	 * Constructor.
	 */
	public RequestBeanManager() {
	}
	
	@Override
	protected Map<String,Object> getMap(FacesContext context) {
		// Request-scope beans last only for the current request.
		return context.getExternalContext().getRequestMap();
	}
}
