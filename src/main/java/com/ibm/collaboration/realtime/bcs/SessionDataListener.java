package com.ibm.collaboration.realtime.bcs;

public interface SessionDataListener
	{
	/**
	 * Called from {@link SessionData} objects when the data that it contains has been changed
	 */
	public void sessionDataChanged();
	}
