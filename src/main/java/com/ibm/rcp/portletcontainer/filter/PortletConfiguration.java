package com.ibm.rcp.portletcontainer.filter;

import java.util.List;
import java.util.Map;

/**
 * What PortletFilterHelper learns of the portlet a request addresses: its web context root and
 * name, and from the web-container extension its access modes and preferences.
 */
public class PortletConfiguration {

	private String contextRoot;
	private String portletName;
	/**
	 * The raw list and map are kept as given, not copied, and their element types are not checked.
	 */
	private List portletModes;
	private Map portletPreferences;

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public void setPortletName(String portletName) {
		this.portletName = portletName;
	}

	public String getPortletName() {
		return portletName;
	}

	public void setPortletModes(List portletModes) {
		this.portletModes = portletModes;
	}

	public void setPortletPreferences(Map portletPreferences) {
		this.portletPreferences = portletPreferences;
	}
}
