/*
 * Contract for building messages, either from a type name or by reading a type header from a
 * stream, plus a source of request ids.
 */
package com.ibm.collaboration.realtime.telephony.sti.message;

import com.ibm.collaboration.realtime.telephony.sti.Initializable;

import java.io.IOException;
import java.io.InputStream;

public interface STIMessageFactory extends Initializable
{
	public long getNextRequestId();
	
	public STIMessageInternal createMessage(String type);
	
	public STIMessageInternal createMessageFromStream(InputStream in) throws IOException;
}
