/*
 * Adds the setter for the enabled flag returned by isEnabled on the debugging command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetClientDebuggingCommandInternal</code>
 */
public interface SetClientDebuggingCommandInternal extends CommCommandInternal, SetClientDebuggingCommand {

    public void setEnabled(boolean enabled);

}
