/*
 * Dial event whose constructor sets type CallEvent_Dial (0). It carries a destination address
 * string and a local address string, each read and written through its own getter and setter.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

public class CallEvent_Dial extends CallEvent {
	
	/**
	 * Both addresses stay null until their setters run, and no format is checked on either one.
	 */
	private String destAddress = null;
	private String localAddress = null;
	
	public CallEvent_Dial() {
		super.setEventType(CallEvent.CallEvent_Dial);
	}

	/**
	 * @return Returns the destAddress.
	 */
	public String getDestAddress() {
		return destAddress;
	}

	/**
	 * @param destAddress The destAddress to set.
	 */
	public void setDestAddress(String destAddress) {
		this.destAddress = destAddress;
	}
	
	public void setLocalAddress(String address)
	{
		localAddress = address;
	}
	
	public String getLocalAddress()
	{
		return localAddress;
	}	
}
