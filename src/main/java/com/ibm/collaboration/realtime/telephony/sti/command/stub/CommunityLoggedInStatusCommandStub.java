/*
 * Defines a command with no fields whose stream form comes wholly from CommCommandStub.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.CommunityLoggedInStatusInternal;

public class CommunityLoggedInStatusCommandStub extends CommCommandStub implements CommunityLoggedInStatusInternal
{

	/** Constructs an instance of this command */
	public CommunityLoggedInStatusCommandStub()
	{
		// The type string is adaptersReady, which does not follow the class name.
		super( "adaptersReady" );
	}

}
