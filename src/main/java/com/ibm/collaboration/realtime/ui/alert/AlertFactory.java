package com.ibm.collaboration.realtime.ui.alert;

import com.ibm.collaboration.realtime.ui.AlertInfo;

/**
 * Makes the options of a new alert.
 */
public class AlertFactory {

	private AlertFactory() {
	}

	/**
	 * Every call gives a new, separate options object.
	 */
	public static AlertOptions createAlertOptions() {
		return new AlertInfo();
	}
}
