package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ConnectedEvent;

/**
 * Has no fields of its own, so it sends only what CallEventStub writes, under the type "connected".
 */
public class ConnectedEventStub extends CallEventStub implements ConnectedEvent {

	public static final long serialVersionUID = 1L;

	public ConnectedEventStub() {
		// Only this type name sets it apart from the other field-less call events.
		super("connected");
	}
}
