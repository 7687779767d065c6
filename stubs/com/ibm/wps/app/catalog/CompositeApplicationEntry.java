/* Stand-in for the portal composite-application API (outside code that cannot be had): called members only. */
package com.ibm.wps.app.catalog;

import java.net.URL;

import com.ibm.wps.app.cai.CompositeApplication;
import com.ibm.wps.app.cai.guid.GUID;

/** An application in the catalog of installed composite applications. */
public class CompositeApplicationEntry extends CompositeApplication {
	public CompositeApplicationEntry(GUID guid, URL url) {
		super(guid, url);
	}
}
