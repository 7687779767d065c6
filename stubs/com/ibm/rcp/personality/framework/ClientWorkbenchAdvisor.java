/*
 * Stand-in for the workbench advisor of the client platform the program ran on (named by the application bundle's
 * sametime.properties, loaded by RTCApplication): opens the workbench window in which the client's parts show,
 * with the platform's empty perspective (ClientPerspective), and marks the window's shell with the personality
 * it runs (shell data "com.ibm.rcp.platform.PersonalityId"), as the platform does for its windows. Once the
 * workbench runs it starts the platform's help web application, whose port the client's help windows read
 * (WebappManager.getPort()).
 */
package com.ibm.rcp.personality.framework;

import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ClientWorkbenchAdvisor extends WorkbenchAdvisor {

	public String getInitialWindowPerspectiveId() {
		return "com.ibm.rcp.personality.framework.perspective"; //$NON-NLS-1$
	}

	public void postStartup() {
		BaseHelpSystem.ensureWebappRunning();
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			public void postWindowCreate() {
				getWindowConfigurer().getWindow().getShell().setData("com.ibm.rcp.platform.PersonalityId", //$NON-NLS-1$
						"com.ibm.rcp.platform.personality"); //$NON-NLS-1$
			}
		};
	}
}
