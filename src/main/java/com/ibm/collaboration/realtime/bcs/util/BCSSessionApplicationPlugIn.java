/*
 * Gives broadcast plug-ins a per-session backchannel over pub/sub, plus a table of session data
 * keyed by session key. A key from getNewSessionKey is appended to a prefix built from the ICT
 * queue to form a topic. openSessionBackchannel registers a listener for that topic and posts a
 * subscribe request, closeSessionBackchannel undoes both, and broadcastSessionBroadcast posts a
 * send request. Received events pass through guiHandleMessageEvent, which strips the prefix from
 * the topic and hands the key and message to the subclass's handleSessionBroadcast.
 */
package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.SessionData;
import com.ibm.collaboration.realtime.bcs.SessionDataTable;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.security.SecureRandom;
import java.util.Random;

public abstract class BCSSessionApplicationPlugIn extends BCSApplicationPlugIn {

	/**
	 * Static, so one SecureRandom is shared by every instance and used only for session keys.
	 */
	protected static Random _random = new SecureRandom();
	SessionDataTable sessionTable = new SessionDataTable();

	public String getSessionBackchannelQueue(String key) {
		// With ICT queue "q" and key "A1" the topic is "shotgun/q/backchannel/A1".
		return getSessionQueuePrefix() + "/" + key;
	}

	protected String getSessionQueuePrefix() {
		return "shotgun" + "/" + getIctQueue() + "/" + "backchannel";
	}

	/**
	 * allows the GUI to subscribe to session backchannel queue.
	 */
	protected void openSessionBackchannel(String sessionKey) {
		// A user id and at least one of password or token are required; otherwise the method only
		// logs, so neither a listener nor a request is made.
		if (BCSConstants.PUBSUB_USERID == null
				|| (BCSConstants.PUBSUB_PASSWORD == null && BCSConstants.PUBSUB_TOKEN == null)) {
			System.err.println("broadcast: BCSConstants.PUBSUB_USERID should not be null");
			return;
		}
		// The listener code is the received-message code, a slash, then the topic.
		// closeSessionBackchannel must build the identical code to deregister, and
		// guiHandleMessageEvent matches it by prefix.
		registerEventListener(new MessageEventCode(MessageEventConstants.PubSubMessageReceived.getCode() + "/"
				+ getSessionBackchannelQueue(sessionKey)));
		MessageEvent me = new MessageEvent(MessageEventConstants.PubSubSubscribeRequest);
		me.setSourceID(getPlugIn().getId());
		me.setProperty("connectionID", BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT);
		me.setProperty("user", BCSConstants.PUBSUB_USERID);
		me.setProperty("password", BCSConstants.PUBSUB_PASSWORD);
		me.setProperty("token", HTTPUtils.getSametimeToken());
		me.setProperty("topic", getSessionBackchannelQueue(sessionKey));
		postMessageEvent(me);
	}

	/**
	 * Unsubscribes the GUI from the session backchannel queue.
	 * 
	 * @param sessionKey
	 */
	protected void closeSessionBackchannel(String sessionKey) {
		if (BCSConstants.PUBSUB_USERID == null
				|| (BCSConstants.PUBSUB_PASSWORD == null && BCSConstants.PUBSUB_TOKEN == null)) {
			System.err.println("broadcast: BCSConstants.PUBSUB_USERID should not be null");
			return;
		}
		deRegisterEventListener(new MessageEventCode(MessageEventConstants.PubSubMessageReceived.getCode() + "/"
				+ getSessionBackchannelQueue(sessionKey)));
		MessageEvent me = new MessageEvent(MessageEventConstants.PubSubUnsubscribeRequest);
		me.setSourceID(getPlugIn().getId());
		me.setProperty("connectionID", BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT);
		me.setProperty("user", BCSConstants.PUBSUB_USERID);
		me.setProperty("password", BCSConstants.PUBSUB_PASSWORD);
		me.setProperty("topic", getSessionBackchannelQueue(sessionKey));
		postMessageEvent(me);

	}

	/**
	 * Publishes a message on the session backchannel queue.
	 * 
	 * @param sessionKey
	 * @param messageToSend
	 */
	public void broadcastSessionBroadcast(String sessionKey, String messageToSend) {
		if (BCSConstants.PUBSUB_USERID == null
				|| (BCSConstants.PUBSUB_PASSWORD == null && BCSConstants.PUBSUB_TOKEN == null)) {
			System.err.println("broadcast: BCSConstants.PUBSUB_USERID should not be null");
			return;
		}
		MessageEvent me = new MessageEvent(MessageEventConstants.PubSubMessageSend);
		me.setSourceID(getPlugIn().getId());
		me.setProperty("connectionID", BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT);
		me.setProperty("user", BCSConstants.PUBSUB_USERID);
		me.setProperty("password", BCSConstants.PUBSUB_PASSWORD);
		me.setProperty("token", HTTPUtils.getSametimeToken());
		me.setProperty("topic", getSessionBackchannelQueue(sessionKey));
		me.setProperty("message", messageToSend);
		postMessageEvent(me);
	}

	/**
	 * @see com.ibm.collaboration.realtime.bcs.util.BCSApplicationPlugIn#guiHandleMessageEvent(com.ibm.collaboration
	 *      .realtime .magiccarpet.MessageEvent)
	 */
	@Override
	public void guiHandleMessageEvent(final MessageEvent event) {
		super.guiHandleMessageEvent(event);
		// Matching the shared prefix rather than one topic lets a single check serve every open
		// session's backchannel.
		if (event.getMessageEventCode().getCode()
				.startsWith(MessageEventConstants.PubSubMessageReceived.getCode() + "/" + getSessionQueuePrefix())) {
			// Removing the prefix and its slash leaves the session key, so
			// "shotgun/q/backchannel/A1" yields "A1".
			String key = event.getProperty("topic").toString().replaceFirst(getSessionQueuePrefix() + "/", "");
			handleSessionBroadcast(key, (String) event.getProperty("message"));
		}
	}

	/**
	 * Called when a session broadcast message is received.
	 * 
	 * @param rideID
	 * @param messageString
	 */
	protected abstract void handleSessionBroadcast(String rideID, String messageString);

	@Override
	public abstract BroadcastWizardPage getBroadcastWizardPage();

	@Override
	public abstract RtcUIPlugin getPlugIn();

	public SessionData getSession(String key) {
		// Lookups go to this instance's table, so a session is seen only by the plug-in that added
		// it.
		return sessionTable.getSessionObject(key);
	}

	public void addSession(String key, SessionData data) {
		sessionTable.addSessionObject(key, data);
	}

	public void removeSession(String key, SessionData data) {
		sessionTable.removeSessionObject(key);
	}

	public static String getNewSessionKey() {
		// The absolute value keeps keys unsigned, giving uppercase hex without leading zeros, such
		// as 255 becoming "FF". Long.MIN_VALUE stays negative under Math.abs, so it prints as
		// "8000000000000000".
		return java.lang.Long.toHexString(Math.abs(_random.nextLong())).toUpperCase();
	}
}
