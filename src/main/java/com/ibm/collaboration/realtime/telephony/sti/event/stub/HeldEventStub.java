package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.HeldEventInternal;

/**
 * Has no fields of its own, so it sends only what CallEventStub writes, under the type "held".
 */
public class HeldEventStub extends CallEventStub implements HeldEventInternal {

	public static final long serialVersionUID = 1L;

	public HeldEventStub() {
		// Only this type name sets it apart from the other field-less call events.
		super("held");
	}
}
