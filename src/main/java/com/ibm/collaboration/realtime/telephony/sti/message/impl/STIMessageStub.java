/*
 * Minimal concrete message that reads only the type header, used to peek at it.
 */
package com.ibm.collaboration.realtime.telephony.sti.message.impl;

public class STIMessageStub extends STIMessageImpl
{
	public static final long serialVersionUID = 1;

	public static final String TYPE = "stub";

	public STIMessageStub()
	{
		super(TYPE);
	}
}
