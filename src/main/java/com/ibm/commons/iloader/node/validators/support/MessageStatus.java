package com.ibm.commons.iloader.node.validators.support;

import org.eclipse.core.runtime.Status;

/**
 * A message as a status, for the error dialogs.
 */
public class MessageStatus extends Status {

	public MessageStatus(Message message) {
		// The severity is passed through unchanged under the "com.ibm.commons" plugin id.
		super(message.getSeverity(), "com.ibm.commons", message.getMessage());
	}
}
