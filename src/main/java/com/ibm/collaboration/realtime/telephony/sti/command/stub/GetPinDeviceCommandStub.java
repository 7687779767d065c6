/*
 * Defines the getPinDevice command as a CommCommandStub subclass with no fields and no stream
 * overrides.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetPinDeviceCommandInternal;

/**
 * Implements the GetPinDeviceCommand command interface.
 */
public class GetPinDeviceCommandStub
	extends CommCommandStub
  	implements GetPinDeviceCommandInternal
{
	/**
	 * Constructor for GetPinDeviceCommandStub.
	 */
	public GetPinDeviceCommandStub()
	{
		// Only this type string sets it apart.
		super("getPinDevice");
	}
}
