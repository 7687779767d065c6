/*
 * Declares a call command carrying an address URI and a boolean isONS flag.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>TransferCallCommand</code>
 */
public interface TransferCallCommand extends CallCommand {

    public static final String TYPE = "transfer";

    public String getAddressUri();

    public boolean isONS();
}
