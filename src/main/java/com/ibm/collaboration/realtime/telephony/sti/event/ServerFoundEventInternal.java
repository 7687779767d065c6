package com.ibm.collaboration.realtime.telephony.sti.event;

import com.lotus.sametime.core.types.STLoginId;

/**This is the internal representation of the {@link ServerFoundEvent} interface.
 * It provides the setter method for the login id field.
 * @see {@link ServerFoundEvent}
 */
public interface ServerFoundEventInternal extends ServerFoundEvent {

	/** Sets the server {@link com.lotus.sametime.core.types.STLoginId STLoginId} associated with the event.
	* @param	loginId	the login id to set
	*/
	public void setLoginId(STLoginId loginId);

}
