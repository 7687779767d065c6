/*
 * Declares a call command for merging calls, which names the call id to merge from.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>MergeCallsCommand</code>
 */
public interface MergeCallsCommand extends CallCommand {

    public static final String TYPE = "mergeCalls";

    public String getMergeFromCallId();
}
