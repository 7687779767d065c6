package com.ibm.collaboration.realtime.tools.chat;

/**
 * Told of the chat messages received, and of those that could not be sent.
 */
public interface ChatMessageListener {

	void messageReceived(ChatEvent event);

	/**
	 * The event's reason tells why the message was not sent.
	 */
	void messageSendFailed(ChatEvent event);
}
