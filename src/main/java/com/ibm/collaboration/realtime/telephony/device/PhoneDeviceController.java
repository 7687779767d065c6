/*
 * Device-event source returned by CallManager.getPhoneDeviceController; adding or removing a
 * listener declares no exceptions.
 */
package com.ibm.collaboration.realtime.telephony.device;

public interface PhoneDeviceController {
	void addListener(DeviceListener listener);
	void removeListener(DeviceListener listener);
}
