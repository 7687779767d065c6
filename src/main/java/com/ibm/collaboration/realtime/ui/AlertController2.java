package com.ibm.collaboration.realtime.ui;

/**
 * An alert controller that also hears how the alert closed.
 */
public interface AlertController2 extends AlertController {

	/**
	 * The event gives the close type and the state of the check box.
	 */
	public void alertClosed(AlertControllerEvent event);
}
