package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.ui.AlertController;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;
import com.ibm.rcp.realtime.alerts.ui.DefaultAlertWindow;

/**
 * Alert window based on <code>DefaultAlertWindow</code>.
 *
 */
public class ICTAlertWindow extends DefaultAlertWindow
{
	/**
	 * Creates an instance of <code>ICTAlertWindow</code>.
	 */
	public ICTAlertWindow()
	{
		// Builds the window using the base class's own default setup.
		super();
	}

	/**
	 * Creates an instance of <code>ICTAlertWindow</code> with the specified
	 * options and alert controller.
	 * 
	 * @param options    The alert options
	 * @param controller The alert controller
	 */
	public ICTAlertWindow( AlertOptions options, AlertController controller )
	{
		// Passes the options and controller through to DefaultAlertWindow unchanged.
		super( options, controller );
	}

		
}
