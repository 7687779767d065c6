package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

import com.lotus.sametime.core.types.STUser;

/**
 * One message of the phone-grid protocol between a client and a mixer: type 0 is a request
 * (answered by a type 1 response with the same number), type 2 a notification. The outgoing
 * bytes are what is sent, the incoming bytes what was received.
 */
public class Msg {
	private int type;
	/**
	 * A response carries the num of the request it answers.
	 */
	private int num;
	private byte[] incoming;
	private byte[] outgoing;
	private STUser partner;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public byte[] getIncoming() {
		return incoming;
	}

	public void setIncoming(byte[] incoming) {
		this.incoming = incoming;
	}

	public byte[] getOutgoing() {
		return outgoing;
	}

	public void setOutgoing(byte[] outgoing) {
		this.outgoing = outgoing;
	}

	public STUser getPartner() {
		return partner;
	}

	public void setPartner(STUser partner) {
		this.partner = partner;
	}

	/**
	 * Shows the outgoing bytes when set, else the incoming ones, decoded with the platform's
	 * default charset; with neither, the body part is empty.
	 */
	public String toString() {
		byte[] body = outgoing != null ? outgoing : incoming;
		return "Msg[type=" + type + ", num=" + num + ", " + (body == null ? "" : new String(body)) + "]";
	}
}
