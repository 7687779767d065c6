/*
 * Chooses the Dojo modules a page needs when it renders in the RCP client. getResources returns
 * the RCP layout module alone, or that module followed by the CA layout module when the context
 * carries component data.
 */
package com.ibm.xsp.rcp;

import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.context.RequestParameters;
import com.ibm.xsp.resource.DojoModuleResource;
import com.ibm.xsp.resource.Resource;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.faces.context.FacesContext;

public class RcpPageCustomizer implements RequestParameters.ResourceProvider {

	private static Resource CLIENT_CA = new DojoModuleResource(RcpConstants.XSP_CLIENT_CA);
	private static Resource CLIENT_RCP = new DojoModuleResource(RcpConstants.XSP_CLIENT_RCP);

	/**
	 * Built once and shared across every request; Arrays.asList gives fixed-size lists.
	 */
	private static List<Resource> clientRCP = Arrays.asList(CLIENT_RCP);
	private static List<Resource> clientCA = Arrays.asList(CLIENT_RCP, CLIENT_CA);
	
	public List<Resource> getResources(FacesContext context) throws IOException {
		// Expects a FacesContextEx; any other context type fails the cast.
		if(((FacesContextEx)context).getComponentData() != null ) {
			//is XspClientCA
			return clientCA;
		} 
		return clientRCP;
	}

}
