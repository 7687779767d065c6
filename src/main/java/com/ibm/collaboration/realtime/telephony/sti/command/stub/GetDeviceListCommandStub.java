/*
 * Defines the getDeviceList command with no fields; reading and writing are inherited unchanged
 * from CommCommandStub.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetDeviceListCommandInternal;

/**
 * Implements the GetDeviceList command interface.
 */
public class GetDeviceListCommandStub extends CommCommandStub
	implements GetDeviceListCommandInternal
{
	/**
	 * Java serialization version id; the stream methods here neither read nor write it.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * Constructor for GetDeviceListCommandStub.
	 */
	public GetDeviceListCommandStub()
	{
		super("getDeviceList");
	}
}
