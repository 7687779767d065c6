/*
 * Declares access to a user's phone devices, named device lists, preferred target and outgoing
 * device. Apart from getNormalizedNumber, which returns its result directly, each method ends in
 * Async, returns nothing and delivers its outcome to the supplied DeviceManagerListener; init and
 * term come from Initializable.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;

/**
 * Interface to get and set the device lists of a given user.
 */
public interface DeviceManager extends Initializable {
	/**
	 * Fixed name that callers share to refer to this one named device list.
	 */
	String PIN_DEVICELIST_NAME = "_$_PinRuleDeviceList";

	String getNormalizedNumber(UserSession sess, String number);
	void getDeviceInfoForUserAsync(UserSession sess, DeviceManagerListener dml);
    void getDevicesForUserAsync(UserSession sess, DeviceManagerListener dml);
    void setDevicesForUserAsync(UserSession sess, Device[] devices, DeviceManagerListener dml);
    void getNamedDeviceListsForUserAsync(UserSession sess, DeviceManagerListener dml);
    void setNamedDeviceListForUserAsync(UserSession sess, NamedDeviceList ndl, DeviceManagerListener dml);
	void setPreferredTargetForUserAsync(UserSession sess, String target, String type, DeviceManagerListener dml);
	void getPreferredTargetForUserAsync(UserSession sess, DeviceManagerListener dml);
    void setOutgoingDeviceForUserAsync(UserSession sess, Device outboundDevice, DeviceManagerListener dml);

}
