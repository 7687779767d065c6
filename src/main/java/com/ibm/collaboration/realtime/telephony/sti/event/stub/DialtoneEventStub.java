package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.DialtoneEvent;

/**
 * Has no fields of its own, so it sends only what CallEventStub writes, under the type "dialtone".
 */
public class DialtoneEventStub extends CallEventStub implements DialtoneEvent {

	public static final long serialVersionUID = 1L;

	public DialtoneEventStub() {
		// Only this type name sets it apart from the other field-less call events.
		super("dialtone");
	}
}
