/*
 * Adds setters for the target id and type, and joins them with CommCommandInternal, which the
 * public interface lacks.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetPreferredTargetCommandInternal</code>
 */
public interface SetPreferredTargetCommandInternal extends SetPreferredTargetCommand, CommCommandInternal {

    public void setTargetId(String targetId);

    public void setTargetType(String targetType);
}
