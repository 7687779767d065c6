package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.MovedEventInternal;

/**
 * Has no fields of its own, so it sends only what CallEventStub writes, under the type "moved".
 */
public class MovedEventStub extends CallEventStub implements MovedEventInternal {

	public static final long serialVersionUID = 1L;

	public MovedEventStub() {
		// Only this type name sets it apart from the other field-less call events.
		super("moved");
	}
}
