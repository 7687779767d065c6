/*
 * Holds a user-unmuted event with the same layout as the muted event: superclass fields, user id,
 * conference id and a moderator flag. writeTo and readFrom handle them in that fixed order, so a
 * reader must expect exactly this sequence.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.UserUnmutedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UserUnmutedEventStub extends STIEventImpl implements UserUnmutedEventInternal
{
	private String _userId;
	private String _conferenceId;
	private boolean _byModerator;

	public UserUnmutedEventStub()
	{
		super("userUnmuted");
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
	public boolean isByModerator() {
		return _byModerator;
	}

	@Override
	public void setByModerator(boolean byModerator) {
		_byModerator = byModerator;
	}

	@Override
	public void readFrom(InputStream in) throws IOException
	{
		super.readFrom(in);
		
		DataInputStream dataIn = new DataInputStream(in);
		this.setUserId(dataIn.readUTF());
		this.setConferenceId(dataIn.readUTF());	
		// Streams that stop after the conference id still load; byModerator then keeps its current
		// value, which is false for a new object.
		try {
			boolean byModerator = dataIn.readBoolean();
			this.setByModerator(byModerator);
		} catch (EOFException e) {
			// Nothing to do
		}
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		DataOutputStream dataOut = new DataOutputStream(out);
		// Writing fails on a null id, because writeUTF cannot encode null.
		dataOut.writeUTF(this.getUserId());
		dataOut.writeUTF(this.getConferenceId());
		dataOut.writeBoolean(this.isByModerator());
	}
}
