/*
 * Lets DeviceListener objects subscribe to and unsubscribe from its device events; both calls may
 * fail with TelephonyServiceException.
 */
package com.ibm.collaboration.realtime.telephony.device;

public interface HeadsetNotifier {
	void addListener(DeviceListener listener) throws com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
	void removeListener(DeviceListener listener) throws com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
}
