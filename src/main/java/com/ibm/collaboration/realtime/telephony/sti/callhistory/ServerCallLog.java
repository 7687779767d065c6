/*
 * Holds one call-history entry: call id, Sametime user, caller id and number, a timestamp and a
 * type code, plus a deflect flag. writeTo and readFrom move the first six values as one fixed
 * binary sequence, so the two methods must keep the same field order. toString renders the entry
 * for logging.
 */
package com.ibm.collaboration.realtime.telephony.sti.callhistory;

import com.lotus.sametime.core.types.STId;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerCallLog {
    private String _callId;
    private STId   _stId;
    private String _callerId;
    private String _callerNumber;
    /**
     * Milliseconds since the epoch, because toString hands the value straight to Date.
     */
    private long   _time;
    /**
     * Any int is accepted here; the constants below supply 1, 2 and 3.
     */
    private int    _type;
    /**
     * Neither writeTo nor readFrom carries this flag, so a freshly read instance reports false.
     */
    private boolean _deflect; //default false
    public static final int RINGING  = 1;
    public static final int RECEIVED = 2;
    public static final int MISSED   = 3;

    // logging stuff
    private static final String s_sourceClass = ServerCallLog.class.getName();
    private static final Logger s_logger = Logger.getLogger(s_sourceClass);

    /**
     * Leaves every field null or zero until readFrom fills it.
     */
    public ServerCallLog() {
    }

    public ServerCallLog( String callId, STId stId, String callerId, String callerNumber, long time, int type ) {
    	s_logger.log(Level.FINE, "Call id: " + callId);
    	_callId = callId;
    	s_logger.log(Level.FINE, "Call id: " + _callId);
    	_stId = stId;
		_callerId = callerId;
		_callerNumber = callerNumber;
		_time = time;
		_type = type;
	}
    
    public void setType( int type ) {
    	_type = type;
    }

    public String getCallId() {
		return _callId;
	}
    public String getCallerId() {
		return _callerId;
	}
	public String getCallerNumber() {
		return _callerNumber;
	}
	public long getTime() {
		return _time;
	}
	public int getType() {
		return _type;
	}
	public boolean isDeflect() {
		return _deflect;
	}

	public void setDeflect( boolean deflect ) {
		_deflect = deflect;
	}

	public STId getSametimeUserId() {
		return _stId;
	}
	
	public void readFrom( InputStream input ) throws IOException {
		DataInputStream din = new DataInputStream( input );
		_callId = din.readUTF();
		// Java evaluates arguments left to right, so the first string read is the id and the
		// second is the community name, which is the order writeTo uses.
		_stId = new STId( din.readUTF(), din.readUTF() );
		_callerId = din.readUTF();
		_callerNumber = din.readUTF();
		this._time = din.readLong();
		this._type = din.readInt();
	}
	
	/**
	 * Each string is written as a two-byte length followed by modified UTF-8. A null field
	 * therefore throws NullPointerException, and an encoding longer than 65535 bytes throws
	 * UTFDataFormatException.
	 */
	public void writeTo( OutputStream output ) throws IOException {
		DataOutputStream dout = new DataOutputStream( output );
		dout.writeUTF(_callId);
		dout.writeUTF(_stId.getId());
		dout.writeUTF(_stId.getCommunityName());
		dout.writeUTF(_callerId);
		dout.writeUTF(_callerNumber);
		dout.writeLong(_time);
		dout.writeInt(_type);
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("Call Id:").append(_callId).append(",");
		sb.append("Sametime Id:").append(_stId==null? "" : _stId.getId() ).append(",");
		sb.append("Caller Id:").append(_callerId).append(",");
		sb.append("Caller Number:").append(_callerNumber).append(",");
		sb.append("Time:").append( new Date(_time) ).append(",");
		sb.append("Type:").append(_type);
		sb.append("}");
		return sb.toString();
	}
}
