/*
 * Callback receiving a disconnect reason code, such as the constants below.
 */
package com.ibm.collaboration.realtime.appshare.connection;

public interface ConnectionListener
{
	public static final int REASON_LOST_CONNECTION = -1;
	public static final int REASON_AUTHENTICATION_REQUIRED = 401;
	public void disconnect(int reason);
}
