package com.ibm.collaboration.realtime.ui;

/**
 * The owner of an alert: hands the alert window a listener through which it can close the alert,
 * and hears when the alert closes.
 */
public interface AlertController {

	public void setAlertListener(AlertListener listener);

	public void alertClosed();
}
