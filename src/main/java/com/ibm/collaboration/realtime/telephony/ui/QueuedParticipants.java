package com.ibm.collaboration.realtime.telephony.ui;

import java.util.List;

/**
 * Holds the addresses of participants queued for a call together with
 * an invitation message.
 */
public class QueuedParticipants {

	/**
	 * Untyped list of participant addresses; may be null, which getCount reports as zero.
	 */
	private List _addresses = null;
	private String _invitationMessage = null;

	/**
	 * Private so that every instance is made through the public constructor.
	 */
	private QueuedParticipants() {
		super();
	}

	public QueuedParticipants(List addresses, String invitationMessage) {
		super();
		_addresses = addresses;
		_invitationMessage = invitationMessage;
	}


	public List getAddresses() {
		return _addresses;
	}

	/**
	 * Null-safe: returns 0 when no address list was given.
	 */
	public int getCount() {
		if (_addresses != null) {
			return _addresses.size();
		}
		return 0;
	}
	
	public String getInvitationMessage() {
		return _invitationMessage;
	}
}
