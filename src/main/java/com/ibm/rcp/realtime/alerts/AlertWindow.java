package com.ibm.rcp.realtime.alerts;

import com.ibm.collaboration.realtime.ui.alert.AlertOptions;

import org.eclipse.swt.widgets.Shell;

/**
 * The AlertWindow is an interface that represents an alert.
 */
public interface AlertWindow {

	/**
	 * Called to set the alertData to the given value
	 */
	public void setAlertData(AlertOptions alertData);
	
	/**
	 * Called to set the alertSettingsData to the given value
	 * @param alertSettingsData
	 */
	public void setAlertSettingsData(AlertSettingsData alertSettingsData);
	
	/**
	 * Return the value associated with the alertData for this AlertWindow
	 * @return
	 */
	public AlertOptions getAlertData();

	/**
	 * Return the values associated with the alertSettingsData for this AlertWindow
	 * @return
	 */
	public AlertSettingsData getAlertSettingsData();
	
	/**
	 * Return the shell for this AlertWindow
	 * @return
	 */
	public Shell getAlertShell();

	/**
	 * Displays the alert bubble on the screen
	 */
	public void alert();

	/**
	 * Closes the alert
	 */
	public void closeAlert();

}
