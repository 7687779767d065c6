package com.ibm.collaboration.realtime.magiccarpet;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

/**
 * Base of the message bus listeners. A subclass names its codes in {@link #registerEvents()}, which
 * runs when it is made, and handles the events in {@link #handleMessageEvent(MessageEvent)}.
 */
public class MessageEventAdapter {

	/**
	 * registerEvents runs before the subclass's own fields are set, so an override must not depend
	 * on them.
	 */
	public MessageEventAdapter() {
		registerEvents();
	}

	/**
	 * Register the codes this listener handles.
	 */
	protected void registerEvents() {
		// none by default
	}

	/**
	 * Registering the same code twice adds two entries. The bus still hands this listener each
	 * event only once.
	 */
	protected void registerEventListener(MessageEventCode code) {
		MessageProcessor.getInstance().registerEventListener(code, this);
	}

	protected void unregisterEventListener(MessageEventCode code) {
		MessageProcessor.getInstance().unregisterEventListener(code, this);
	}

	/**
	 * Same as unregisterEventListener.
	 */
	protected void deRegisterEventListener(MessageEventCode code) {
		unregisterEventListener(code);
	}

	/**
	 * Post an event on the bus.
	 */
	public void postMessageEvent(MessageEvent event) {
		// Returns at once; listeners get the event later, on the bus thread.
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	/**
	 * @return true when the event was handled
	 */
	public boolean handleMessageEvent(MessageEvent event) {
		return false;
	}
}
