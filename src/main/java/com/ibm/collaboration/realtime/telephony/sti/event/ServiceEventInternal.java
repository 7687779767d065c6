package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.Properties;

/**This is the internal representation of the {@link ServiceEvent} interface.
 * It provides setter methods for every field of the corresponding interface
 * ({@link ServiceEvent}).
 * @see {@link ServiceEvent}
 */
public interface ServiceEventInternal extends ServiceEvent, STIEventInternal {

	/** Sets the availability flag of the Telephony server.
	* @param	isAvailable	the availability to set
	*/
	public void setIsAvailable(boolean isAvailable);

	/** Sets the reason code of the service event.
	* @param	reasonCode	the reason code to set
	*/
	public void setReasonCode(int reasonCode);

	/** Sets the reason text of the service event.
	* @param	reason	the reason text to set
	*/
	public void setReason(String reason);

	/** Sets the properties containing the service configuration.
	* @param	configuration	the properties to set
	*/
	public void setConfiguration(Properties configuration);

}
