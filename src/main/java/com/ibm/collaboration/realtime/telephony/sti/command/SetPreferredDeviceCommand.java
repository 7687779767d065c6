/*
 * Declares a command carrying a whole Device object, not just its id, plus a flag for whether
 * notifications are enabled.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;

/**
 * <code>SetPreferredDeviceCommand</code>
 */
public interface SetPreferredDeviceCommand extends CommCommand {

    public static final String TYPE = "setPreferredDevice";

    public Device getDevice();

    public boolean areNotificationsEnabled();

}
