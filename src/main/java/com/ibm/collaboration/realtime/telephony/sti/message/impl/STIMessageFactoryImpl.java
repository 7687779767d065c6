/*
 * Builds messages by peeking at a stream's type header, then letting the matching class read the
 * whole message from the start. Request ids come from one counter shared by all instances.
 */
package com.ibm.collaboration.realtime.telephony.sti.message.impl;

import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageFactory;
import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageInternal;

import java.io.IOException;
import java.io.InputStream;

public abstract class STIMessageFactoryImpl extends STIClassFactoryImpl implements STIMessageFactory
{
	private static long _requestId = 0;
	
	public long getNextRequestId()
	{
		long requestId = 0;
		
		// Locks on the class because the counter is static; the first call returns 1.
		synchronized (STIMessageFactoryImpl.class)
		{
			requestId = ++_requestId;
		}
		
		return requestId;
	}
	
	public STIMessageInternal createMessage(String type)
	{
		return (STIMessageInternal)createObject(type);
	}
	
	private STIMessageStub createMessageStubFromStream(InputStream in) throws IOException 
	{
		STIMessageStub msg = new STIMessageStub();
		// The stream must support mark, and the header must fit in 100 bytes; "userJoined" takes
		// 12, two length bytes plus ten. reset rewinds the stream so the real message rereads the
		// header.
		in.mark(100);
		msg.readFrom(in);
		in.reset();
		return msg;
	}
	
	public STIMessageInternal createMessageFromStream(InputStream in) throws IOException
	{
		STIMessageStub msg = createMessageStubFromStream(in);
		STIMessageInternal realMsg = createMessage(msg.getType());
		// If the type is unmapped, createMessage returns null and an IOException is thrown.
		if (realMsg == null)
		{
			throw new IOException("Unknown message type: " + msg.getType());
		}
		realMsg.readFrom(in);
		return realMsg;
	}
}
