/*
 * Declares a pair of target id and target type; this public interface extends no other interface.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetPreferredTargetCommand</code>
 */
public interface SetPreferredTargetCommand {

    public static final String TYPE = "setPreferredTarget";

    public String getTargetId();

    public String getTargetType();
}
