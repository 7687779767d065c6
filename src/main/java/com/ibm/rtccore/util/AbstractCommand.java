package com.ibm.rtccore.util;

/**
 * A piece of work a command dispatcher runs.
 */
public abstract class AbstractCommand {

	public abstract void process();
}
