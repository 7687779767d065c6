/*
 * Declares a command naming a device by id, with separate flags for pin and force.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetPinDeviceCommand</code>
 */
public interface SetPinDeviceCommand extends CommCommand {

    public static final String TYPE = "setPinDevice";

    public String getDeviceId();

    public boolean isForce();

    public boolean isPin();
}
