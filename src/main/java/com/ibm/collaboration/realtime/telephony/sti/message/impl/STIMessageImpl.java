/*
 * Base message that carries a type string and serializes it as one length-prefixed UTF string.
 * Subclasses can call these methods first and then append their own fields.
 */
package com.ibm.collaboration.realtime.telephony.sti.message.impl;

import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class STIMessageImpl implements STIMessageInternal
{
	private String _type;
	
	protected STIMessageImpl(String type)
	{
		_type = type;
	}
	
	@Override
    public String getType()
    {
		return _type;
    }
	
	public void readFrom(InputStream in) throws IOException
	{
		DataInputStream dataIn = new DataInputStream(in);
		// Replaces the constructor's type with the one in the stream.
		_type = dataIn.readUTF();
	}
	
	public void writeTo(OutputStream out) throws IOException
	{
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeUTF(getType());
	}
	
	public String toString()
	{
		return _type;
	}
}
