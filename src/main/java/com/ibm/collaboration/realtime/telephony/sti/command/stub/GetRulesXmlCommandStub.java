/*
 * Defines the getRulesXml command, a CommCommandStub subclass with no fields, so its stream form
 * is only what the superclass writes.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetRulesXmlCommand;

/**
 * Implements the GetRulesXmlCommand command interface.
 */
public class GetRulesXmlCommandStub extends com.ibm.collaboration.realtime.telephony.sti.command.stub.CommCommandStub 
	implements GetRulesXmlCommand
{

	/**
	 * Constructor for GetRulesXmlCommandStub.
	 */
	public GetRulesXmlCommandStub()
	{
		// Fixes the command type to getRulesXml for every instance.
		super("getRulesXml");
	}
}
