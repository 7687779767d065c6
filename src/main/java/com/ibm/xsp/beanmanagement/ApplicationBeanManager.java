/*
 * Stores beans directly in the external context's application map, so they share it with every
 * other application-scoped attribute.
 */
package com.ibm.xsp.beanmanagement;

import java.util.Map;

import javax.faces.context.FacesContext;

public class ApplicationBeanManager extends AbstractMapBeanManager {

	/**
	 * Constructor.
	 */
	public ApplicationBeanManager() {
	}

	@Override
	protected Map<String, Object> getMap(FacesContext context) {
		Map<String, Object> appMap = context.getExternalContext().getApplicationMap();
        return appMap;
	}
}
