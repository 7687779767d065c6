/*
 * Defines the getDeviceInfo command as a bare CommCommandStub subclass with no fields or stream
 * overrides.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetDeviceInfoCommandInternal;

/**
 * Implements the GetDeviceInfoCommand command interface.
 */
public class GetDeviceInfoCommandStub
	extends CommCommandStub
  	implements GetDeviceInfoCommandInternal
{
	/**
	 * Constructor for GetDeviceInfoCommandStub.
	 */
	public GetDeviceInfoCommandStub()
	{
		// Fixes the command type to getDeviceInfo for every instance.
		super("getDeviceInfo");
	}


}
