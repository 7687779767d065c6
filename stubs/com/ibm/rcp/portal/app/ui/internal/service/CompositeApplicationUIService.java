/* Stand-in for the client platform's composite-application runtime (outside code that cannot be had): called members only. */
package com.ibm.rcp.portal.app.ui.internal.service;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.wps.app.cai.guid.GUID;
import com.ibm.wps.app.exceptions.CompositeApplicationException;

/** The composite-application UI service with the members the platform keeps to itself. */
public class CompositeApplicationUIService extends com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIService {

	/** cai: URL of a page of the application. */
	public URL createBookmarkUrl(GUID guid, String pageId) throws CompositeApplicationException {
		try {
			return new URL(null, "cai:///" + guid + (pageId == null ? "" : "?page=" + pageId), new java.net.URLStreamHandler() {
				protected java.net.URLConnection openConnection(URL u) {
					throw new UnsupportedOperationException(u.toString());
				}
			});
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
