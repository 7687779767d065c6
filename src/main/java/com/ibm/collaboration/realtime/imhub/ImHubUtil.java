package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers around the contact-list (IM hub) window.
 */
public class ImHubUtil {

	private ImHubUtil() {
	}

	/**
	 * @return the shell of the contact-list window (the workbench's window), else the topmost shell
	 */
	public static Shell getShell() {
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// When no window is active, the first window is used.
			if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
				window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
			// A disposed shell cannot parent a dialog. That case, and a workbench that is not
			// running, fall back to the topmost shell.
			if (window != null && window.getShell() != null && !window.getShell().isDisposed()) {
				return window.getShell();
			}
		}
		return SwtUtils.getTopmostShell();
	}
}
