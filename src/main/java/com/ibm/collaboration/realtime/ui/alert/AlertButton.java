package com.ibm.collaboration.realtime.ui.alert;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;

/**
 * A button of an alert: its label, tool tip and the message posted when it is pressed.
 */
public class AlertButton {

	/** what a button posts */
	public interface Message {
		/**
		 * Asked for its event when the button is pressed.
		 */
		public MessageEvent getMessageEvent();
	}

	private final String label;
	private final String toolTipText;
	private final Message message;

	/**
	 * Label and tool tip are stored as given; nothing here checks them for null.
	 */
	public AlertButton(String label, String toolTipText, Message message) {
		this.label = label;
		this.toolTipText = toolTipText;
		this.message = message;
	}

	public String getLabel() {
		return label;
	}

	public String getToolTipText() {
		return toolTipText;
	}

	public Message getMessage() {
		return message;
	}
}
