/*
 * Adds setters for the device id and for the pin and force flags read by the pin-device command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetPinDeviceCommandInternal</code>
 */
public interface SetPinDeviceCommandInternal extends CommCommandInternal, SetPinDeviceCommand {

    public void setDeviceId(String deviceId);

    public void setForce(boolean force);

    public void setPin(boolean pin);

}
