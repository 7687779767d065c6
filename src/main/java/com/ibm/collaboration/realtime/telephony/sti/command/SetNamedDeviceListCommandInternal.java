/*
 * Adds setters for the request id and the named device list, and joins them with
 * CommCommandInternal, which the public interface does not extend.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;

/**
 * <code>SetNamedDeviceListCommandInternal</code>
 */
public interface SetNamedDeviceListCommandInternal extends SetNamedDeviceListCommand, CommCommandInternal {

    public void setRequestId(Integer requestId);

    public void setNamedDeviceList(NamedDeviceList namedDeviceList);
}
