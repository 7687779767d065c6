/*
 * Defines the getNamedDeviceLists command, which adds no fields; all of its stream handling comes
 * from CommCommandStub.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetNamedDeviceListsCommandInternal;

/**
 * Implements the GetNamedDeviceListsCommand command interface.
 */
public class GetNamedDeviceListsCommandStub
  	extends CommCommandStub
	implements GetNamedDeviceListsCommandInternal
{
	/**
	 * Constructor for GetNamedDeviceListsCommandStub.
	 */
	public GetNamedDeviceListsCommandStub()
	{
		// Every instance carries the same type string.
		super("getNamedDeviceLists");
	}
}
