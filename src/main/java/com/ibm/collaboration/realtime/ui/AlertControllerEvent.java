package com.ibm.collaboration.realtime.ui;

/**
 * How an alert window closed: closeType 0 by the user, 1 no cause set, 2 by code, 3 by the
 * controller, 4 turned into a standard window, -1 not closed yet; checked is the state of the
 * alert's check box.
 */
public class AlertControllerEvent {

	/**
	 * Stays -1 until the alert's close sets how it closed.
	 */
	public int closeType = -1;

	public boolean checked;
}
