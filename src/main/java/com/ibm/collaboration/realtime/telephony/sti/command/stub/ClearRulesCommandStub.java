package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.ClearRulesCommandInternal;

/**
 * Implements the ClearRulesCommand command interface.
 */
public class ClearRulesCommandStub extends com.ibm.collaboration.realtime.telephony.sti.command.stub.CommCommandStub
	implements ClearRulesCommandInternal
{

	/**
	 * Create a ClearRulesCommandStub object.
	 */
	public ClearRulesCommandStub()
	{
		// Sends only the base fields, with no extra payload, under the type string "clearRules".
		super("clearRules");
	}

}
