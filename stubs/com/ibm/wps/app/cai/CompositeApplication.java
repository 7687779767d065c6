/* Stand-in for the portal composite-application API (outside code that cannot be had): called members only. */
package com.ibm.wps.app.cai;

import java.net.URL;

import com.ibm.wps.app.cai.guid.GUID;

/** A composite application: its id and the URL it was installed from. */
public class CompositeApplication {
	private final GUID guid;
	private final URL url;

	public CompositeApplication(GUID guid, URL url) {
		this.guid = guid;
		this.url = url;
	}

	public GUID getGUID() {
		return guid;
	}

	public URL getURL() {
		return url;
	}

	public String getUrlAsString() {
		return url == null ? null : url.toExternalForm();
	}
}
