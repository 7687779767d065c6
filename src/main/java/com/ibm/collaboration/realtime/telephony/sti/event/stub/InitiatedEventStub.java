package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.InitiatedEvent;

/**
 * Has no fields of its own, so it sends only what CallEventStub writes, under the type "initiated".
 */
public class InitiatedEventStub extends CallEventStub implements InitiatedEvent {

	public static final long serialVersionUID = 1L;

	public InitiatedEventStub() {
		// Only this type name sets it apart from the other field-less call events.
		super("initiated");
	}
}
