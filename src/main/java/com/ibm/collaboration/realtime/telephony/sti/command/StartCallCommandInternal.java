/*
 * Adds one setter per getter of the start-call command; the participant count and the request id
 * are boxed Integers, so either may be set to null.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>StartCallCommandInternal</code>
 */
public interface StartCallCommandInternal extends StartCallCommand, CommCommandInternal {

    public void setRequestId(Integer requestId);

    public void setAddressUris(String[] addressUris);

    public void setNumberOfParticipants(Integer numParticipants);

    public void setPreferredDeviceAddressUri(String userId);

}
