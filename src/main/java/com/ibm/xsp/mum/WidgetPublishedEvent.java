package com.ibm.xsp.mum;

/** An event of a widget: published (out) or taken in, with the name of its payload definition. */
public class WidgetPublishedEvent {
	private final String name;
	/**
	 * True only when the inEvent attribute reads "true" in any case; a missing attribute gives
	 * false.
	 */
	private final boolean inEvent;
	private final String payloadDefName;

	public WidgetPublishedEvent(String name, boolean inEvent, String payloadDefName) {
		this.name = name;
		this.inEvent = inEvent;
		this.payloadDefName = payloadDefName;
	}

	public String getName() {
		return name;
	}

	public boolean isInEvent() {
		return inEvent;
	}

	public String getPayloadDefName() {
		return payloadDefName;
	}
}
