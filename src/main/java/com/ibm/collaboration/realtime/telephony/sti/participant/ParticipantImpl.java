/*
 * Holds one conference participant's identity and live audio state in plain mutable fields, filled
 * through chained constructors, setters or readFrom. Every constructor with arguments ends in the
 * six-argument one, which also sets the index to -1, meaning no position chosen; the no-argument
 * one leaves the index at 0 and all other fields at their defaults. writeTo and readFrom stream
 * only the address URI, user id, external and originator flags and index. Connected, dialed-in,
 * muted, speaking and the session are therefore not carried, and they stay at their defaults on a
 * freshly read object.
 */
package com.ibm.collaboration.realtime.telephony.sti.participant;

import com.ibm.collaboration.realtime.telephony.sti.UserSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ParticipantImpl implements ParticipantInternal {
	private String _addressUri;
	private String _userId;
	private boolean _externalUser;
	private boolean _originator;
	private boolean _connected;
	private boolean _muted;
	private boolean _mutedByModerator;
	private boolean _speaking;
	private boolean _dialedIn;
	/**
	 * Optional link to the user's session; getUserSession drops it lazily once the session reports
	 * termination.
	 */
	private UserSession _userSession;
	private int _index;	

	public ParticipantImpl(){
	}
	
	public ParticipantImpl(String addressUri, String userId){
		this(addressUri, userId, false, false );
	}
	
	public ParticipantImpl(String addressUri, String userId, boolean externalUser){
		this(addressUri, userId, externalUser, false );
	}
	
	public ParticipantImpl(String addressUri, String userId, boolean externalUser,
			boolean originator ){
		this( addressUri, userId, externalUser, originator, false, false);
	}
	
	/**
	 * Passes a null address URI so that a later setUserSession can fill it from the session's ONS
	 * number.
	 */
	public ParticipantImpl(String userId, boolean externalUser,
			boolean originator, boolean dialedIn, boolean connected){
		this( null , userId, externalUser, originator, dialedIn, connected);
	}
	
	public ParticipantImpl(String addressUri, String userId, boolean externalUser,
							boolean originator, boolean dialedIn, boolean connected ){
		this.setAddressUri( addressUri);
		this.setUserId( userId);
		this.setOriginator( originator);
		this.setExternalUser( externalUser);
		this.setConnected( connected);
		this.setDialedIn(dialedIn);
		this.setIndex(-1);
	}

	/**
	 * Copies the session's ONS number into the address only when no address is set. An address
	 * given earlier, even an empty string, is kept, and a null session leaves the address
	 * unchanged.
	 */
	public void setUserSession(UserSession userSession) {
		_userSession = userSession;
		if (_addressUri==null && userSession!=null) {
			_addressUri = userSession.getONSNumber();
		}
	}
	public void setAddressUri(String addressUri) {
		_addressUri = addressUri;
	}
	
	/**
	 * Disconnecting clears muted, muted-by-moderator and speaking, since those only mean something
	 * while connected; passing true leaves them as they were.
	 */
	public void setConnected(boolean connected) {
		_connected = connected;
		if (!connected) {
			_muted = false;
			_mutedByModerator = false;
			_speaking = false;
		}
	}
	
	public void setDialedIn(boolean dialedIn) {
		_dialedIn = dialedIn;
	}	
	
	public void setMuted(boolean muted) {
		_muted = muted;
	}	
	
	public void setMutedByModerator(boolean mutedByModerator) {
		_mutedByModerator = mutedByModerator;
	}	
	
	public void setSpeaking(boolean speaking) {
		_speaking = speaking;
	}	
	
	public void setOriginator(boolean originator) {
		_originator = originator;
	}

	public void setExternalUser(boolean externalUser) {
		_externalUser = externalUser;
	}
	
	public void setUserId(String userId) {
		_userId = userId;
	}

	public String getAddressUri() {
		return _addressUri;
	}

	public String getUserId() {
		return _userId;
	}

	/**
	 * Forgets a terminated session, so callers get null rather than a dead session, and later
	 * calls skip the check.
	 */
	public UserSession getUserSession() {
		if (_userSession!=null && _userSession.isTerminated()) {
			_userSession = null;
		}
		return _userSession;
	}	
	
	public boolean isConnected() {
		return _connected;
	}
	
	public boolean isDialedIn() {
		return _dialedIn;
	}

	public boolean isMuted() {
		return _muted;
	}

	public boolean isMutedByModerator() {
		return _mutedByModerator;
	}

	public boolean isSpeaking() {
		return _speaking;
	}

	public boolean isOriginator() {
		return _originator;
	}
	
	public boolean isExternalUser() {
		return _externalUser;
	}
	
	public void setIndex(int index) {
		_index=index;
	}
	
	public int getIndex() {
		return _index;
	}
	
	/**
	 * Reads fields in the order writeTo writes them. A stream that ends after the two flags, with
	 * no index, yields index -1 instead of failing; any earlier end still throws.
	 */
	public void readFrom( InputStream is) throws IOException {
		DataInputStream dis = new DataInputStream( is);
		setAddressUri( dis.readUTF());
		setUserId( dis.readUTF());
		setExternalUser( dis.readBoolean());
		setOriginator( dis.readBoolean());
		try {
			setIndex( dis.readInt());
		} catch (EOFException eofe) {
			setIndex(-1);
		}
	}
	
	public void writeTo( OutputStream os) throws IOException {
		DataOutputStream dis = new DataOutputStream( os);
		String addressUri = getAddressUri();
		// A null address URI is written as an empty string, so after a round trip it reads back as
		// "" rather than null.
		dis.writeUTF(addressUri!=null ? addressUri : "");
		dis.writeUTF(getUserId());
		dis.writeBoolean(isExternalUser());
		dis.writeBoolean(isOriginator());
		dis.writeInt(getIndex());
	}
	
	@Override
	public String toString() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("Participant [");
		buffer.append("User Id:").append(_userId);
		buffer.append(" Address URI:").append(_addressUri);        //$NON-NLS-1$
		buffer.append(" Originator:").append(_originator);     //$NON-NLS-1$
		buffer.append(" Connected:").append(_connected);   //$NON-NLS-1$
		buffer.append(" Dialed In:").append(_dialedIn);       //$NON-NLS-1$
		buffer.append(" Muted:").append(_muted);             //$NON-NLS-1$
		buffer.append(" Muted By Moderator:").append(_mutedByModerator);       //$NON-NLS-1$
		buffer.append(" Speaking:").append(_speaking);       //$NON-NLS-1$
		buffer.append(" External User:").append(_externalUser);       //$NON-NLS-1$
		buffer.append(" Index:").append(_index).append("]");          //$NON-NLS-1$
		return buffer.toString();
	}
}
