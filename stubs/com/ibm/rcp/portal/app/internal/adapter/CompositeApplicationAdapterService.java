/* Stand-in for the client platform's composite-application runtime (outside code that cannot be had): called members only. */
package com.ibm.rcp.portal.app.internal.adapter;

import java.net.URL;
import java.util.Iterator;

import com.ibm.wps.app.cai.CompositeApplicationServiceFactory;
import com.ibm.wps.app.catalog.CompositeApplicationEntry;
import com.ibm.wps.app.exceptions.CompositeApplicationException;

/** Installs and removes composite applications. */
public class CompositeApplicationAdapterService {
	/** Removes the application installed from url from the catalog. */
	public void deleteApplication(URL url, FeatureAction features) throws CompositeApplicationException {
		Iterator it = CompositeApplicationServiceFactory.getServiceInstance().getApplications().iterator();
		while (it.hasNext()) {
			CompositeApplicationEntry e = (CompositeApplicationEntry) it.next();
			if (url != null && url.toExternalForm().equals(e.getUrlAsString()))
				CompositeApplicationServiceFactory.getServiceInstance().removeApplication(e.getGUID());
		}
	}
}
