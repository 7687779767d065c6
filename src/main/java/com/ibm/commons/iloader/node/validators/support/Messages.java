/*
 * Collects validation messages in the order they were added, either as a prebuilt Message or as a
 * severity and text; callers read them back by index.
 */
package com.ibm.commons.iloader.node.validators.support;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages a validation produced.
 */
public class Messages {

	private final List<Message> messages = new ArrayList<Message>();

	public void add(Message message) {
		messages.add(message);
	}

	public void add(int severity, String message) {
		messages.add(new Message(severity, message));
	}

	public int size() {
		return messages.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
	 */
	public Message get(int index) {
		return messages.get(index);
	}
}
