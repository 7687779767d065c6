package com.ibm.collaboration.realtime.ui;

/**
 * What an alert window lets its controller do.
 */
public interface AlertListener {

	public void closeAlert();

	public void disableButtons();
}
