package com.ibm.collaboration.realtime.tools.chat;

/**
 * Told when a chat partner starts and stops typing.
 */
public interface ChatTypingListener {

	void startedTyping(ChatEvent event);

	void stoppedTyping(ChatEvent event);
}
