/*
 * Holds a user-left event with a user id, conference id and reason code. It serializes them after
 * the superclass's own fields, in that order. The reason code is treated as trailing data, so the
 * ids still load if it cannot be read.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.UserLeftEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UserLeftEventStub extends STIEventImpl implements UserLeftEventInternal
{
	private String _userId;
	private String _conferenceId;
	private int _reasonCode;
	
	public UserLeftEventStub()
	{
		super("userLeft");
	}
	
	@Override
	public void setUserId(String userId)
	{
		_userId = userId;
	}
	
	@Override
	public void setConferenceId(String conferenceId)
	{
		_conferenceId = conferenceId;
	}
	
	@Override
	public String getUserId()
	{
		return _userId;
	}
	
	@Override
	public String getConferenceId()
	{
		return _conferenceId;
	}
	
	@Override
	public int getReasonCode()
	{
		return _reasonCode;
	}

	@Override
	public void setReasonCode(int reasonCode) {
		_reasonCode = reasonCode;
	}
	
	@Override
	public void readFrom(InputStream in) throws IOException
	{
		super.readFrom(in);
		
		// Adds no buffering, so reading resumes right after the bytes the superclass consumed.
		DataInputStream dataIn = new DataInputStream(in);
		this.setUserId(dataIn.readUTF());
		this.setConferenceId(dataIn.readUTF());	
		// Any exception here is swallowed, not only end of stream, and the reason code keeps its
		// current value, which is 0 for a fresh instance. writeTo always writes the int.
		try {
			int reason = dataIn.readInt();
			this.setReasonCode(reason);
		} catch (Exception e) {
			//Nothing to do
		}
		
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeUTF(this.getUserId());
		dataOut.writeUTF(this.getConferenceId());
		dataOut.writeInt(this.getReasonCode());
	}
}
