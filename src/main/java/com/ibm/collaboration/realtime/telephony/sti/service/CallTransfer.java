/*
 * Records one call transfer: the new-communication event that started it, the two party strings
 * and the connected event seen for each party, filled in by setters as events arrive. getCallId
 * and toString read from the stored event, so it must be non-null for those calls.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.sti.event.ConnectedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NewCommunicationEvent;

/**
 * This class represents a transfer of a call.
 */
class CallTransfer {
	/**
	 * Fixed at construction; supplies the call id and the cause, connection flag and type shown by
	 * toString.
	 */
	private final NewCommunicationEvent _newComm;
	private String _party1;
	private String _party2;
	private ConnectedEvent _party1Connected;
	private ConnectedEvent _party2Connected;
	
	public CallTransfer(NewCommunicationEvent newComm) {
		_newComm = newComm;
	}
	
	public void setParty1(String party1) {
		_party1 = party1;
	}
	
	public void setParty2(String party2) {
		_party2 = party2;
	}
	
	public String getParty1() {
		return _party1;
	}
	
	public String getParty2() {
		return _party2;
	}
	
	public String getCallId() {
		return _newComm.getCallId();
	}
	
	public void setParty1Connected(ConnectedEvent party1Connected) {
		_party1Connected = party1Connected;
	}
	
	public void setParty2Connected(ConnectedEvent party2Connected) {
		_party2Connected = party2Connected;
	}
	
	public ConnectedEvent getParty1Connected() {
		return _party1Connected;		
	}
	
	public ConnectedEvent getParty2Connected() {
		return _party2Connected;		
	}
	
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("Causing address URI: ").append(_newComm.getCausingAddressUri());
		sb.append(" My Connection: ").append(_newComm.isMyConnection());
		sb.append(" Type: ").append(_newComm.getType());
		sb.append(" Party1: ").append(_party1);
		sb.append(" Party2: ").append(_party2);
		return sb.toString();
	}
}
