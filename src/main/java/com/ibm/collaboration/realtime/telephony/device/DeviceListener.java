/*
 * Callback for device events; both HeadsetNotifier and PhoneDeviceController keep lists of these
 * listeners.
 */
package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

public interface DeviceListener {
	void processDeviceEvent(DeviceEvent event) throws TelephonyServiceException;
}
