/*
 * Declares a start-call command exposing a request id, an array of address URIs, a participant
 * count and a preferred device address URI.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>StartCallCommand</code>
 */
public interface StartCallCommand extends CommCommand {

    public static final String TYPE = "startCall";

    public Integer getRequestId();

    public String[] getAddressUris();

    public Integer getNumberOfParticipants();

    public String getPreferredDeviceAddressUri();

}
