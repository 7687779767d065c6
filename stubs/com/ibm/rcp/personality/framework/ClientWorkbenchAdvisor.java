/*
 * Stand-in for the workbench advisor of the client platform the program ran on (named by the application bundle's
 * sametime.properties, loaded by RTCApplication): opens the workbench window in which the client's parts show,
 * with the platform's empty perspective (ClientPerspective).
 */
package com.ibm.rcp.personality.framework;

import org.eclipse.ui.application.WorkbenchAdvisor;

public class ClientWorkbenchAdvisor extends WorkbenchAdvisor {

	public String getInitialWindowPerspectiveId() {
		return "com.ibm.rcp.personality.framework.perspective"; //$NON-NLS-1$
	}
}
