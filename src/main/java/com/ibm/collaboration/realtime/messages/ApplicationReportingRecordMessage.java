package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

/**
 * A record for application reporting (which product, operating system, version): posted on the
 * message bus for the reporting parts to pick up.
 */
public class ApplicationReportingRecordMessage {

	/**
	 * Reporting listeners pick up records by this code.
	 */
	public static final MessageEventCode CODE = new MessageEventCode("/app/reporting/record"); //$NON-NLS-1$

	private String resource;

	private String description;

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sends the current resource and description as one event; fields never set go as null. The
	 * same object can be posted again after changing them.
	 */
	public void post() {
		MessageEvent event = new MessageEvent(CODE);
		event.setProperty("resource", resource); //$NON-NLS-1$
		event.setProperty("description", description); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(event);
	}
}
