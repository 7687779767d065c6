/*
 * Adds setters for the device array and for a request id, which as a boxed Integer may also be set
 * to null.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;

/**
 * <code>SetDeviceListCommandInternal</code>
 */
public interface SetDeviceListCommandInternal extends CommCommandInternal, SetDeviceListCommand {

   public void setDevices(Device[] devices);

   public void setRequestId(Integer requestId);
}
