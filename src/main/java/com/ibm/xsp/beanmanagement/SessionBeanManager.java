package com.ibm.xsp.beanmanagement;

import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * This class implements the session scoped transient storage for application objects.
 */
public class SessionBeanManager extends AbstractMapBeanManager {
	
	/**
	 * Constructor.
	 */
	public SessionBeanManager() {
	}

	@Override
	protected Map<String,Object> getMap(FacesContext context) {
		// Session-scope beans live in the HTTP session map, so they are shared across that user's
		// requests.
		return context.getExternalContext().getSessionMap();
	}
}
