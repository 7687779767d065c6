/*
 * Gives every DeviceManagerListener callback an empty body so a caller can subclass it and
 * override only the results it waits for. Because onFault is empty too, a subclass that does not
 * override it gets no notice when an asynchronous call fails.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListInternal;

/**
 * Adapter class for DeviceManagerListener
 */
public class DeviceManagerListenerAdapter implements DeviceManagerListener {
    public void onFault(Exception e) {
    }

    public void onGetDeviceList(DeviceInternal[] deviceList) {
    }

    public void onGetNamedDeviceLists(NamedDeviceListInternal[] deviceListTree) {
    }

	public void onGetPreferredTarget(String target, String type) {
	}

    public void onSetNamedDeviceList() {
    }

    public void onSetDeviceList() {
    }

    public void onDeviceIdChanged(String oldDeviceId, String newDeviceId) {
	}

	public void onSetPreferredTarget(String target, String type) {
	}
    
	public void onSetOutgoingDevice() {
    }

	public void onGetDeviceInfo(DeviceInternal[] deviceList, NamedDeviceListInternal[] deviceListTree, String target, String type) {
	}

}
