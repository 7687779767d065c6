/* Stand-in for the client platform's com.ibm.wkplc.helpadvisor.HelpAdvisorFactory (outside code that cannot be had): called members only. */
package com.ibm.wkplc.helpadvisor;

import com.ibm.wkplc.helpadvisor.HelpAdvisor;
public class HelpAdvisorFactory {

	public static HelpAdvisor makeHelpAdvisor() {
		return null;
	}
}
