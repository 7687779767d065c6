package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * Open the preference dialog.
 *
 */
public class OpenPreferencesAction extends Action implements ActionFactory.IWorkbenchAction
{
	/**
	 * Create an instance of this class
	 */
	public OpenPreferencesAction()
	{
		// A no-argument form with no label, tooltip or id set.
		super();
	}

	/**
	 * Create an instance of this class.
	 *
	 * @param window
	 *            the window
	 */
	public OpenPreferencesAction(IWorkbenchWindow window)
	{
		// Throws if the bundle or the "editPrefs" key is missing; unlike HelpAction, there is no
		// fallback to the key.
		super(Platform.getResourceBundle(RTCMainPlugin.getDefault().getBundle()).getString("editPrefs"));
		if (window == null) {
			throw new IllegalArgumentException();
		}
		setToolTipText(WorkbenchMessages.OpenPreferences_toolTip);
		setId(ActionFactory.PREFERENCES.getId());
	}

	public void dispose()
	{
	}

	public void run()
	{
		// retrieve the input mode that is active just before the preference dialog is opened
		Shell shell = null;
		// The first shell that is not disposed is used as the source of the current input mode.
		Shell[] shells = Display.getDefault().getShells();
		for(int i = 0; i < shells.length; i++) {
			if(!shells[i].isDisposed()) {
				shell = shells[i];
				break;
			}
		}
		if (shell != null) {
			 int imhubIME = shell.getImeInputMode(); 
			 // The IME mode is shared as a string under "IMhubIME" before the dialog opens, for
			 // use by others.
			 UiPlugin.getDefault().setSharedString("IMhubIME", String.valueOf(imhubIME));
		}
		
		WorkbenchAdapter.showPreferences();
	}
}
