package com.ibm.collaboration.realtime.telephony.sti.event;

import com.lotus.sametime.core.types.STLoginId;

/**
* This event notifies about that a Telephony Server has been found within the Sametime Community.
* The corresponding login name is given. However, the login is not yet going to take place since
* not all login properties are available. They need to be set via {@link ServiceConfigurationEvent}
* and send to the service via {@link LoginRequestEvent}.
*/
public interface ServerFoundEvent extends STIEvent {

	/**
	 * Type string that identifies this event. It must stay unique among the event TYPE constants,
	 * since listeners match on it. When this event arrives the login has not happened yet; it
	 * still waits for configuration and a login request.
	 */
	public final static String TYPE = "serverFound";

	/**
	* Returns the {@link com.lotus.sametime.core.types.STLoginId STLoginId} of the Telephony Server.
	* The current login name as well as creation data (time) can be retrieved from this object.
	*/
	public STLoginId getLoginId();

}
