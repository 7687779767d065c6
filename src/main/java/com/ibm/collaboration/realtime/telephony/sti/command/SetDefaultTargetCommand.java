/*
 * Declares a command naming a target by id, together with a target type string.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetDefaultTargetCommand</code>
 */
public interface SetDefaultTargetCommand extends CommCommand {

    public static final String TYPE = "setDefaultDevice";

    public String getTargetId();

    public String getTargetType();
}
