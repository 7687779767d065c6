/*
 * Declares a call command for retrieving a call, adding only a TYPE name.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>RetrieveCallCommand</code>
 */
public interface RetrieveCallCommand extends CallCommand {

    public static final String TYPE = "retrieveCall";
}
