/*
 * Declares a call command for holding a call, identified by its TYPE name.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>HoldCallCommand</code>
 */
public interface HoldCallCommand extends CallCommand {

    public static final String TYPE = "holdCall";

}
