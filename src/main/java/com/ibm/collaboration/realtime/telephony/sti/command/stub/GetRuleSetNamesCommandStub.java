/*
 * Defines the getRuleSetNames command, implementing GetRuleSetNamesCommand and adding no fields or
 * stream overrides to CommCommandStub.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetRuleSetNamesCommand;

/**
 * Implements the GetRuleSetNamesCommand command interface.
 */
public class GetRuleSetNamesCommandStub extends CommCommandStub 
	implements GetRuleSetNamesCommand
{

	/**
	 * Constructor for GetRuleSetNamesCommandStub.
	 */
	public GetRuleSetNamesCommandStub()
	{
		// Type string fixed for every instance.
		super("getRuleSetNames");
	}
}
