/* Stand-in for the client platform's com.ibm.rcp.browser.service.WebBrowser (outside code that cannot be had): called members only. */
package com.ibm.rcp.browser.service;

import org.eclipse.swt.widgets.Shell;
public class WebBrowser {

	public void stop() {
	}

	public void setParent(Shell p0) {
	}
}
