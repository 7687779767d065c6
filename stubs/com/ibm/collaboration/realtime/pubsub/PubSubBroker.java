/* Stand-in for the client's pub/sub plug-in and the advanced server's event broker (outside code and a server that
   cannot be had): a bus listener that answers the pub/sub requests (subscribe, unsubscribe, send) from a broker kept
   in this JVM, one per connection id ("host:port"). A message sent to a topic comes back as
   PubSubMessageReceived/<topic> when the topic has subscribers; a connection id without a host fails (result -99). */
package com.ibm.collaboration.realtime.pubsub;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PubSubBroker extends MessageEventAdapter {

	/** connection id -> topic -> subscribed users */
	private static final Map<String, Map<String, Set<String>>> brokers = new HashMap<String, Map<String, Set<String>>>();

	@Override
	protected void registerEvents() {
		registerEventListener(MessageEventConstants.PubSubSubscribeRequest);
		registerEventListener(MessageEventConstants.PubSubUnsubscribeRequest);
		registerEventListener(MessageEventConstants.PubSubMessageSend);
	}

	@Override
	public boolean handleMessageEvent(MessageEvent event) {
		String connection = (String) event.getProperty("connectionID"); //$NON-NLS-1$
		String user = (String) event.getProperty("user"); //$NON-NLS-1$
		String topics = (String) event.getProperty("topic"); //$NON-NLS-1$
		Map<String, Set<String>> broker = broker(connection);
		if (broker == null) {
			MessageEvent failed = new MessageEvent(MessageEventConstants.PubSubConnectionFailed);
			failed.setProperty("connectionID", connection); //$NON-NLS-1$
			failed.setProperty("message", "no event broker host: " + connection); //$NON-NLS-1$ //$NON-NLS-2$
			postMessageEvent(failed);
			if (event.matches(MessageEventConstants.PubSubMessageSend)) {
				postMessageEvent(sendResult("-99", topics, (String) event.getProperty("message"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return true;
		}
		if (event.matches(MessageEventConstants.PubSubSubscribeRequest)) {
			boolean first;
			synchronized (brokers) {
				first = broker.isEmpty();
				for (String topic : topics.split(",")) { //$NON-NLS-1$
					Set<String> users = broker.get(topic.trim());
					if (users == null) {
						broker.put(topic.trim(), users = new HashSet<String>());
					}
					users.add(user);
				}
			}
			if (first) {
				MessageEvent connected = new MessageEvent(MessageEventConstants.PubSubConnectionConnected);
				connected.setProperty("connectionID", connection); //$NON-NLS-1$
				postMessageEvent(connected);
			}
			MessageEvent success = new MessageEvent(MessageEventConstants.PubSubSubscribeSuccess);
			success.setProperty("topic", topics); //$NON-NLS-1$
			postMessageEvent(success);
		} else if (event.matches(MessageEventConstants.PubSubUnsubscribeRequest)) {
			synchronized (brokers) {
				for (String topic : topics.split(",")) { //$NON-NLS-1$
					Set<String> users = broker.get(topic.trim());
					if (users != null && users.remove(user) && users.isEmpty()) {
						broker.remove(topic.trim());
					}
				}
			}
		} else if (event.matches(MessageEventConstants.PubSubMessageSend)) {
			String message = (String) event.getProperty("message"); //$NON-NLS-1$
			boolean subscribed;
			synchronized (brokers) {
				subscribed = broker.containsKey(topics);
			}
			postMessageEvent(sendResult("0", topics, message)); //$NON-NLS-1$
			if (subscribed) {
				MessageEvent received = new MessageEvent(new MessageEventCode(MessageEventConstants.PubSubMessageReceived.getCode() + "/" + topics)); //$NON-NLS-1$
				received.setProperty("topic", topics); //$NON-NLS-1$
				received.setProperty("message", message); //$NON-NLS-1$
				postMessageEvent(received);
			}
		}
		return true;
	}

	private static MessageEvent sendResult(String result, String topic, String message) {
		MessageEvent e = new MessageEvent(MessageEventConstants.PubSubMessageSendResult);
		e.setProperty("result", result); //$NON-NLS-1$
		e.setProperty("topic", topic); //$NON-NLS-1$
		e.setProperty("message", message); //$NON-NLS-1$
		return e;
	}

	/** The broker of a "host:port" connection id, or null when it names no host. */
	private static Map<String, Set<String>> broker(String connection) {
		if (connection == null) {
			return null;
		}
		String host = connection.substring(0, connection.lastIndexOf(':') < 0 ? connection.length() : connection.lastIndexOf(':')).trim();
		if (host.length() == 0 || "null".equals(host)) { //$NON-NLS-1$
			return null;
		}
		synchronized (brokers) {
			Map<String, Set<String>> broker = brokers.get(connection);
			if (broker == null) {
				brokers.put(connection, broker = new HashMap<String, Set<String>>());
			}
			return broker;
		}
	}
}
