package com.ibm.xsp.context;

import java.util.List;

import javax.faces.context.FacesContext;

/**
 * Extension point through which each registered factory can adjust the RequestParameters of a
 * request.
 */
public abstract class RequestCustomizerFactory {

	public abstract void initializeParameters(FacesContext context, RequestParameters params);
	
	// Helper function to get a list of all the customizers for a given context
	public static List<RequestCustomizerFactory> getRequestCustomizers(FacesContextEx context) {
		// Factories are found as application services under this key, not by their class name.
		return context.getApplicationEx().findServices("com.ibm.xsp.RequestParameters"); 
	}
}
