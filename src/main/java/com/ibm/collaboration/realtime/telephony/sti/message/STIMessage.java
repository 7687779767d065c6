/*
 * Common view of every STI message, exposing only its type string.
 */
package com.ibm.collaboration.realtime.telephony.sti.message;

public interface STIMessage
{
	public String getType();
}
