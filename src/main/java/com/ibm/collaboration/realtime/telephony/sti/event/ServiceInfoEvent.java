package com.ibm.collaboration.realtime.telephony.sti.event;

/**
* This event signals that a local address can be set for this service, which can be used to call to this service.
*/
public interface ServiceInfoEvent extends STIEvent {

	/**
	 * Type string for the service address notice. Unlike most events here, the public interface
	 * itself exposes the setter for the address, so any holder of the event can change it.
	 */
	public final static String TYPE = "serviceInfo";

	/**
	* This method sets the service address in this event type.
	* @param serviceAddress The address to call to reach this service.
	*/
	public void setServiceAddress(String serviceAddress);

	/**
	* This method returns the set service address.
	* @return String containing the service address.
	*/
	public String getServiceAddress();

}
