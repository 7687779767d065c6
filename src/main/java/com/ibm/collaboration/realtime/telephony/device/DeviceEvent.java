/*
 * An event from a device, with a type and free-text details.
 */
package com.ibm.collaboration.realtime.telephony.device;

public interface DeviceEvent {
	String getEventType();
	void setEventType(String eventType);
	String getDetails();
	void setDetails(String details);
}
