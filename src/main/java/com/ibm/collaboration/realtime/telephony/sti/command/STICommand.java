/*
 * Root command interface holding a message type number that every implementing command inherits.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>STICommand</code>
 */
public interface STICommand {

	public static final short MESSAGE_TYPE = 200;
}
