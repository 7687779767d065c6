/*
 * Declares a make-call command exposing one user id, a preferred device address URI, and arrays of
 * address URIs and user ids.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>MakeCallCommand</code>
 */
public interface MakeCallCommand extends CommCommand {

    public static final String TYPE = "makeCall";

    public String getUserId();

    public String getPreferredDeviceAddressUri();

    public String[] getAddressUris();

    public String[] getUserIds();
}
