package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.Properties;

/**
* This event indicates changes in service state. This event type is fired when:
* <ul>
* <li>STI service becomes available (is up but not yet logged in) et vice versa
* <li>STI login state changes (login starts/timeout/logged out)
* <li>The service detects that it lost its connection to Telephony server
* <li>The service establishes a new connection to the Sametime community
* <li>The service detects that it lost its connection to the Sametime community
* </ul>
*
* Some of these events (e. g. the connection to a server is lost) are followed (or preceded)
* by {@link TelephonyServiceEvent}.
*/
public interface ServiceEvent extends STIEvent {

	/**
	 * Type string for changes in service state. This event is also fired when the configuration
	 * changes while the service stays available. Listeners therefore cannot treat every
	 * ServiceEvent as a transition. getReasonCode returns -1 when the reason is unknown, not 0.
	 * getConfiguration returns null whenever isAvailable is false.
	 */
	public final static String TYPE = "serviceEvent";

	/**
	* If <code>isAvailable()</code> returns true, the STI service is up and running (but is usually not yet logged in).
	* If false is returned, the STI service is down.
	*/
	public boolean isAvailable();

	/**
	* In some cases the <code>reasonCode</code> field is set (if not equal to
	* {@link TelephonyServiceEventInternal#UNKNOWN_REASON_CODE}). Typical values are
	* <ul>
	* <li>SERVICE_NOT_AVAILABLE (409)
	* <li>AUTHENTICATION_FAILED (401)
	* <li>PERMISSION_DENIED (403)
	* <li>UNKNOWN_REASON_CODE (-1)
	* </ul>
	*/
	public int getReasonCode();

	/**
	* In some cases the <code>reason</code> field is set (if not null). Typical values are
	* <ul>
	* <li>shutdown
	* <li>service not available
	* <li>authentication failed
	* <li>permission denied
	* <li>null (if reason is unknown)
	* </ul>
	*/
	public String getReason();

	/**
	* This event is also fired when the service configuration changes.
	* If this event indicates that the service is still running (isAvailable() == true),
	* the current service configuration can be retrieved using this method.
	* If not, null is returned.
	*/
	public Properties getConfiguration();

}
