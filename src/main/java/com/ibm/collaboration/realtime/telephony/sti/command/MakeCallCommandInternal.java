/*
 * Adds one setter per getter of the make-call command, so code holding the internal type can fill
 * in the user id, the preferred device address URI, and both the address and user id arrays.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>MakeCallCommandInternal</code>
 */
public interface MakeCallCommandInternal extends CommCommandInternal, MakeCallCommand {

    public void setUserId(String userId);

    public void setPreferredDeviceAddressUri(String addressUri);

    public void setAddressUris(String[] addressUris);

    public void setUserIds(String[] userIds);
}
