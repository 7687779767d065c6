package com.ibm.xsp.beanmanagement;

import com.ibm.xsp.component.UIViewRootEx;

import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * This class implements the view scope transient storage of application objects.
 */
public class ViewBeanManager extends AbstractMapBeanManager {
	
	/**
	 * Constructor.
	 */
	public ViewBeanManager() {
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Map<String,Object> getMap(FacesContext context) {
		// Needs the view root to be a UIViewRootEx, else ClassCastException; the raw cast only
		// lets the data container map be typed as Map<String,Object>.
		return (Map<String,Object>)(Map)((UIViewRootEx)context.getViewRoot()).getDataContainers();
	}
}
