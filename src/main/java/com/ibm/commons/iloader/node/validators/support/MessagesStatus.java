package com.ibm.commons.iloader.node.validators.support;

import org.eclipse.core.runtime.MultiStatus;

/**
 * Messages as a multi-status (one child a message), for the error dialogs.
 */
public class MessagesStatus extends MultiStatus {

	public MessagesStatus(Messages messages, String text) {
		// Code 0. MultiStatus takes the worst severity among the children added.
		super("com.ibm.commons", 0, text, null);
		for (int i = 0; i < messages.size(); i++) {
			// One child per message, in the order they were recorded.
			add(new MessageStatus(messages.get(i)));
		}
	}
}
