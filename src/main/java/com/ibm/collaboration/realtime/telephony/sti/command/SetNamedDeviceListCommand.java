/*
 * Declares a command carrying one named device list and a boxed Integer request id; this public
 * interface extends no other interface.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;

/**
 * <code>SetNamedDeviceListCommand</code>
 */
public interface SetNamedDeviceListCommand {

    public static final String TYPE = "setNamedDeviceList";

    public Integer getRequestId();

    public NamedDeviceList getNamedDeviceList();
}
