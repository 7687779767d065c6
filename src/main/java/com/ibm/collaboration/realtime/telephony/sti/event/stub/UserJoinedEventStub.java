/*
 * Holds a user-joined event and moves it to and from a byte stream. Both readFrom and writeTo
 * first delegate to the superclass. They then handle the user id, conference id, moderator flag,
 * user index and an optional address URI, in that fixed order. The URI is written behind a
 * presence flag, and reading accepts a stream that ends before that flag.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.UserJoinedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UserJoinedEventStub extends STIEventImpl implements UserJoinedEventInternal
{
	private String _userId;
	private String _conferenceId;
	private boolean _isModerator;
	/**
	 * Starts at -1, so an index that was never set is written as -1.
	 */
	private int _userIndex = -1;
	private String _addressUri;
	
	public UserJoinedEventStub()
	{
		super("userJoined");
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
	public void setIsModerator(boolean isModerator)
	{
		_isModerator = isModerator;
	}

	@Override
	public void setUserIndex(int index) {
		_userIndex = index;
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
	public boolean isModerator()
	{
		return _isModerator;
	}

	@Override
	public int getUserIndex() {
		return _userIndex;
	}
	
	@Override
	public String getAddressUri() {
		return _addressUri;
	}
	
	@Override
	public void setAddressUri(String addressUri) {
		_addressUri = addressUri;
	}
	
	@Override
	public void readFrom(InputStream in) throws IOException
	{
		super.readFrom(in);
		
		// DataInputStream adds no buffering, so this wrapper continues exactly where
		// super.readFrom stopped.
		DataInputStream dataIn = new DataInputStream(in);
		this.setUserId(dataIn.readUTF());
		this.setConferenceId(dataIn.readUTF());
		this.setIsModerator(dataIn.readBoolean());
		this.setUserIndex(dataIn.readInt());	
		// If the stream ends before the flag, or inside the URI, the address URI keeps its current
		// value, which is null for a fresh instance.
		try {
			boolean hasAddress =  dataIn.readBoolean();
			if (hasAddress) {
				this.setAddressUri(dataIn.readUTF());
			} else {
				this.setAddressUri(null);
			}
		} catch (EOFException e) {
			// Nothing to do
		}
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeUTF(this.getUserId());
		dataOut.writeUTF(this.getConferenceId());
		dataOut.writeBoolean(this.isModerator());
		dataOut.writeInt(this.getUserIndex());
		// Null is sent as false with no string, since writeUTF cannot take null; the two ids have
		// no such flag and must be non-null.
		if (getAddressUri()!=null) {
			dataOut.writeBoolean(true);
			dataOut.writeUTF(this.getAddressUri());
		} else {
			dataOut.writeBoolean(false);
		}
	}
}
