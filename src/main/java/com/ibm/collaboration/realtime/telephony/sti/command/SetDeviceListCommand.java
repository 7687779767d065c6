/*
 * Declares a command carrying an array of Device objects as the device list to set.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;

/**
 * <code>SetDeviceListCommand</code>
 */
public interface SetDeviceListCommand extends CommCommand {

    public static final String TYPE = "setDeviceList";

    public Device[] getDevices();
}
