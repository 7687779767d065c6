/* Stand-in for the client platform's personality platform (outside code that cannot be had): called members only.
   Shutdown listeners are asked when the workbench is about to shut down. */
package com.ibm.rcp.platform;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

public class PersonalityPlatform {

	public static void addShutdownListener(final IShutdownListener listener) {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				return listener.handleShutdown() || forced;
			}

			public void postShutdown(IWorkbench workbench) {
			}
		});
	}
}
