/*
 * Checked exception with no fields, constructors or message of its own.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public class RuleSetMissing extends Exception {
	private static final long serialVersionUID = 1L;
}
