/*
 * Adds setters for the Device and the notifications flag; the flag setter's name puts a set prefix
 * in front of the getter name areNotificationsEnabled.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;

/**
 * <code>SetPreferredDeviceCommandInternal</code>
 */
public interface SetPreferredDeviceCommandInternal extends CommCommandInternal, SetPreferredDeviceCommand {

    public void setDevice(Device device);

    public void setAreNotificationsEnabled(boolean notificationsEnabled);

}
