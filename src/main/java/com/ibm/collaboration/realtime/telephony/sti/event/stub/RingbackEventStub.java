/*
 * Marks a ringback call event; it adds no fields, so its stream form is exactly what CallEventStub
 * writes.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.RingbackEvent;

public class RingbackEventStub extends CallEventStub implements RingbackEvent {
	
	public static final long serialVersionUID = 1L;
	
	public RingbackEventStub() {
		super("ringback");
	}
}
