package com.ibm.xsp.rcp;

import com.ibm.xsp.context.RequestCustomizerFactory;
import com.ibm.xsp.context.RequestParameters;

import javax.faces.context.FacesContext;

/**
 * RCP Request Customizer Factory.
 * <p>
 * Forces a redirect for every request it initializes.
 * </p>
 */
public class RcpRequestCustomizerFactory extends RequestCustomizerFactory {
	/**
	 * Every request initialized through this factory is marked for redirect.
	 */
	public void initializeParameters( FacesContext context, RequestParameters params ) {
		params.setRedirect( true );
	}
}
