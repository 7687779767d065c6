/*
 * The chat of a meeting tool: it sends text or typed data and typing start and stop notices, and
 * adds or removes the listeners that receive the resulting ChatEvents.
 */
package com.ibm.collaboration.realtime.tools.chat;

import com.ibm.collaboration.realtime.meeting.Tool;

/**
 * The chat of a meeting: text, data messages and typing notices.
 */
public interface ChatTool extends Tool {

	void sendMessage(String message);

	void sendMessage(String msgType, String msgSubType, byte[] message);

	void startTyping();

	void stopTyping();

	void addChatMessageListener(ChatMessageListener listener);

	void removeChatMessageListener(ChatMessageListener listener);

	void addChatTypingListener(ChatTypingListener listener);

	void removeChatTypingListener(ChatTypingListener listener);
}
