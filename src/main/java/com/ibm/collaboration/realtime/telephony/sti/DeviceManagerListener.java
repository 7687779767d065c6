/*
 * Receives the outcomes of DeviceManager's asynchronous calls: one callback per get or set
 * operation, onDeviceIdChanged when a device id is replaced, and onFault with the exception when a
 * call fails. onGetDeviceInfo bundles the device list, named lists and preferred target in one
 * call.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListInternal;

/**
 * Listener interface for asynchronous device manager events.
 */
public interface DeviceManagerListener {
    void onGetDeviceList(DeviceInternal[] deviceList);

    void onGetNamedDeviceLists(NamedDeviceListInternal[] deviceListTree);

    void onGetPreferredTarget(String target, String type);

    void onSetNamedDeviceList();

    void onSetDeviceList();

    void onDeviceIdChanged(String oldDeviceId, String newDeviceId);

	void onSetPreferredTarget(String target, String type);
	void onSetOutgoingDevice();
	void onGetDeviceInfo(DeviceInternal[] deviceList, NamedDeviceListInternal[] deviceListTree, String target, String type);
    void onFault(Exception e);
}
