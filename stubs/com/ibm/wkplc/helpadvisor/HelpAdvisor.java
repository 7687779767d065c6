/* Stand-in for the client platform's com.ibm.wkplc.helpadvisor.HelpAdvisor (outside code that cannot be had): called members only. */
package com.ibm.wkplc.helpadvisor;

public class HelpAdvisor {

	public String getHelpContextId(String p0) {
		return null;
	}

	public void addAppContexts(String p0, String p1) {
	}
}
