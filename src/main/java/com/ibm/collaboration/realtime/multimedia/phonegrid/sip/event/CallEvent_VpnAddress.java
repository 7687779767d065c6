/*
 * Event with type CallEvent_VpnAddress (8) that carries an IP address string and a result flag,
 * either Result_Successed or Result_Failed.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

public class CallEvent_VpnAddress extends CallEvent {
	public static final int Result_Failed    = 0;
	public static final int Result_Successed = 1;
	
	private String vpnIPAddress = null;
	/**
	 * Starts at Result_Failed (0), so an event whose result is never set reads as failed.
	 */
	private int result = Result_Failed;
	
	public CallEvent_VpnAddress() {
		super.setEventType(CallEvent.CallEvent_VpnAddress);
	}
	
	public String getVpnIPAddress() {
		return vpnIPAddress;
	}
	
	public void setVpnIPAddress( String vpnIPAddress ) {
		this.vpnIPAddress = vpnIPAddress;
	}
	
	public int getResult() {
		return this.result;
	}
	
	public void setResult( int result ) {
		this.result = result;
	}
	
}
