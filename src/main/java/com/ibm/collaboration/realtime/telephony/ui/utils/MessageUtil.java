/*
 * Builds an Action that opens the telephony connection settings preference page. When the action
 * runs from an SWT event, it first closes the active shell.
 */
package com.ibm.collaboration.realtime.telephony.ui.utils;

import com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyConnectionSettingsPreferencePage;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class MessageUtil {

	public static IAction getShowTelehonyServiceSettingsPreferencesAction() {
		return new Action() {
			
			// This closes whichever shell is active on the widget's display, which need not be the
			// shell holding the widget. With a null event or widget it goes straight to run().
			public void runWithEvent(Event event){ 
				if (event != null && event.widget != null) {
					Shell shell = event.widget.getDisplay().getActiveShell();
					if (shell != null && !shell.isDisposed()) {
						shell.close();
					}
				}
				run();
			}

			public void run() {
				WorkbenchAdapter.showPreferences(TelephonyConnectionSettingsPreferencePage.class.getName(), "ADD_MODE"); //$NON-NLS-1$
			}
		}; 
	}
}
