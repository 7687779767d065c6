/*
 * Adds a setter for the merge-from call id read by the merge-calls command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>MergeCallsCommandInternal</code>
 */
public interface MergeCallsCommandInternal extends MergeCallsCommand, CallCommandInternal {

    public void setMergeFromCallId(String mergeFromCallId);
}
