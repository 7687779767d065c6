/*
 * Adds setters for the address URI and the flag; the flag setter is named setIsONS.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>TransferCallCommandInternal</code>
 */
public interface TransferCallCommandInternal extends CallCommandInternal, TransferCallCommand {

    public void setAddressUri(String addressUri);

    public void setIsONS(boolean isONS);
}
