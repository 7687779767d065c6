/*
 * Adds setters for the target id and the target type, both plain strings, read by the
 * default-target command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetDefaultTargetCommandInternal</code>
 */
public interface SetDefaultTargetCommandInternal extends CommCommandInternal, SetDefaultTargetCommand {

    public void setTargetId(String targetId);

    public void setTargetType(String targetType);
}
