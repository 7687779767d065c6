package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action to open Help -> About
 *
 */
public class HelpAction extends Action implements ActionFactory.IWorkbenchAction
{
	/** Id for this action */
	public static final String ACTION_ID = "about"; // $NON-NLS-1$

	/**
	 * Constructs a new action
	 */
	public HelpAction(IWorkbenchWindow window)
	{
		// The label is looked up before the window is checked; a null window still throws.
		super(getResourceString("helpLabel"));
		if (window == null) {
			throw new IllegalArgumentException();
		}
		setToolTipText(getResourceString("helpLabel"));
		setId(ACTION_ID);
	}

	public void dispose()
	{
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run()
	{
		// The About display is handled entirely by the main plugin.
		RTCMainPlugin.getDefault().displayAbout();
	}

	/**
	 * Returns a String from a resource identifier
	 *
	 * @param aDictKey
	 * @return the String
	 */
	public static String getResourceString(String aDictKey)
	{
		// When there is no bundle or no such key, the key itself is returned, so a missing string
		// shows its raw key instead of failing.
		ResourceBundle rb = Platform.getResourceBundle(RTCMainPlugin.getDefault().getBundle());

		try {
			String response = null;

			if (rb != null)
				response = rb.getString(aDictKey);

			if (null != response)
				return response;
		} catch (MissingResourceException mrx) {
			// fall back to the key below
		}

		return aDictKey;
	}
}
