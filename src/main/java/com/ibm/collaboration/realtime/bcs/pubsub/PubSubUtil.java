/*
 * Builds pub/sub topics of the form shotgun/<application queue>/<community queue> and turns them
 * into subscribe, unsubscribe and publish message events, which postMessageEvent hands to the
 * plug-in's event handler. The bulk methods join one topic per community and application pair into
 * a single comma-separated request, while the per-community methods send one request per topic.
 * Every request carries the server address, user ID and password from BCSConstants, and subscribe
 * and publish requests also carry a token. A shared static flag can turn off subscribe requests,
 * while unsubscribes and broadcasts still go out.
 */
package com.ibm.collaboration.realtime.bcs.pubsub;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSApplication;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PubSubUtil {

    /** Java generated logger. */
    private static Logger _logger = Logger.getLogger(PubSubUtil.class.getPackage().getName());

    /** Class Name. */
    private static final String className = PubSubUtil.class.getName();

    /**
     * Read only by subscribe(String) and starts as true. Every subscribe path ends in that method,
     * so setting this to false stops all of them.
     */
    private static boolean userAllowsSubscribed = true;

    /*
     * Subscribe to connected communities for all checked communities. In other
     * words, subscribe to all communities the user wants to receive the message
     * from.
     *
     * Subscribe to shotgun/adminmessage/(self userID) for admin message
     */
    public static void subscribeAll() {
	// Each topic is collected with a trailing comma. For example, applications A and B with
	// community C give "shotgun/A/C,shotgun/B/C,". The admin topic appended last closes the list,
	// so a request is sent even when no community qualifies.
	String topics = "";
	// Get the list of communities user has chosen to receive notifications
	BCSListModel subscribedCommunities = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList();
	for (Iterator iter = subscribedCommunities.iterator(); iter.hasNext();) {
	    BCSCommunity comm = (BCSCommunity) iter.next();
	    if (comm.getCommunityType().equals("moderatedsubscribe")) {
		if (comm.canSubscribe())
		    for (Iterator iterator = BroadcastSuitePlugIn.getDefault().getApplicationList().iterator(); iterator.hasNext();) {
			BCSApplication app = (BCSApplication) iterator.next();
			topics += "shotgun/" + app.getIctQueue() + "/" + comm.getIctQueue() + ",";
		    }
	    } else {
		for (Iterator iterator = BroadcastSuitePlugIn.getDefault().getApplicationList().iterator(); iterator.hasNext();) {
		    BCSApplication app = (BCSApplication) iterator.next();
		    topics += "shotgun/" + app.getIctQueue() + "/" + comm.getIctQueue() + ",";
		}
	    }
	}

	// don't forget to subscribe to the "adminmessage" channel, named after
	// the user ID
	subscribe(topics + "shotgun/adminmessage/" + BCSConstants.PUBSUB_USERID);
    }

    /**
     * Passing true also drops the user's admin message topic; false leaves it subscribed.
     */
    public static void unsubscribeAll(boolean disableAllCommunities) {
	BCSListModel subscribedComms = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList();
	unsubscribe(subscribedComms, disableAllCommunities);
    }

    public static void unsubscribe(BCSListModel communitiesToUnsubscribe) {
	unsubscribe(communitiesToUnsubscribe, false);
    }

    /**
     * Builds topics in the same way as subscribeAll but skips the type and canSubscribe checks, so
     * moderated communities are listed here even if they were never subscribed.
     */
    public static void unsubscribe(BCSListModel communitiesToUnsubscribe, boolean disableAllCommunities) {
	String topics = "";
	for (Iterator iter = communitiesToUnsubscribe.iterator(); iter.hasNext();) {
	    BCSCommunity comm = (BCSCommunity) iter.next();
	    BCSApplication app;
	    for (Iterator iterator = BroadcastSuitePlugIn.getDefault().getApplicationList().iterator(); iterator.hasNext();) {
		app = (BCSApplication) iterator.next();
		topics += "shotgun/" + app.getIctQueue() + "/" + comm.getIctQueue() + ",";
	    }
	}

	if (disableAllCommunities) {
	    unsubscribe(topics + "shotgun/adminmessage/" + BCSConstants.PUBSUB_USERID);
	} else {
	    // With false and an empty list nothing is sent. Otherwise the trailing comma is cut, so
	    // "shotgun/A/C,shotgun/B/C," becomes "shotgun/A/C,shotgun/B/C".
	    if (!topics.equals("")) {
		int end = topics.lastIndexOf(',');
		unsubscribe(topics.substring(0, end));
	    }
	}
    }

    /**
     * The unsubscribe request is posted before the subscribe request. Passing false keeps the
     * admin topic, which subscribeAll then includes again.
     */
    public static void resubscribeToAll() {
	PubSubUtil.unsubscribeAll(false);
	PubSubUtil.subscribeAll();
    }

    /**
     * Sends a separate subscribe request per application and applies no moderated-community check.
     */
    public void subscribe(Community community) {

	for (Iterator iterator = BroadcastSuitePlugIn.getDefault().getApplicationList().iterator(); iterator.hasNext();) {
	    BCSApplication app = (BCSApplication) iterator.next();
	    String topics = "shotgun/" + app.getIctQueue() + "/" + community.getIctQueue();
	    subscribe(topics);

	}

    }

    public static void unsubscribe(Community community) {
	for (Iterator iterator = BroadcastSuitePlugIn.getDefault().getApplicationList().iterator(); iterator.hasNext();) {
	    BCSApplication app = (BCSApplication) iterator.next();
	    String topics = "shotgun/" + app.getIctQueue() + "/" + community.getIctQueue();
	    unsubscribe(topics);
	}
    }

    /**
     * Single-topic form of the rule in subscribeAll: a moderated community is skipped silently
     * unless canSubscribe returns true.
     */
    public void subscribe(Community community, Application app) {
	if (community.getCommunityType().equals("moderatedsubscribe")) {
	    if (community.canSubscribe()) {
		String topics = "shotgun/" + app.getIctQueue() + "/" + community.getIctQueue();
		subscribe(topics);
	    }
	} else {
	    String topics = "shotgun/" + app.getIctQueue() + "/" + community.getIctQueue();
	    subscribe(topics);
	}

    }

    public static void unsubscribe(Community community, Application app) {
	String topics = "shotgun/" + app.getIctQueue() + "/" + community.getIctQueue();
	unsubscribe(topics);
    }

    /**
     * Accepts one topic or a comma-separated list. When subscriptions are turned off, it returns
     * before logging or building anything.
     */
    public static void subscribe(String topics) {

	if (!isUserAllowsSubscribed()) {
	    return;
	}

	String methodName = "subscribe";
	if (_logger.isLoggable(Level.FINE)) {
	    _logger.entering(className, methodName);
	}
	if (_logger.isLoggable(Level.FINEST)) {
	    _logger.log(Level.FINEST, BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT + " subscribe [" + topics + "]");
	}

	if (isUserAllowsSubscribed()) {
	    MessageEvent event = new MessageEvent(MessageEventConstants.PubSubSubscribeRequest);
	    event.setProperty("connectionID", BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT);
	    event.setProperty("user", BCSConstants.PUBSUB_USERID);
	    event.setProperty("password", BCSConstants.PUBSUB_PASSWORD);
	    event.setProperty("token", HTTPUtils.getSametimeToken());
	    event.setProperty("topic", topics);

	    postMessageEvent(event);
	    event = null;
	}
	if (_logger.isLoggable(Level.FINE)) {
	    _logger.exiting(className, methodName);
	}
    }

    /**
     * Not gated by userAllowsSubscribed, and it adds no token, unlike subscribe.
     */
    public static void unsubscribe(String topics) {
	MessageEvent event = new MessageEvent(MessageEventConstants.PubSubUnsubscribeRequest);
	event.setProperty("connectionID", BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT);
	event.setProperty("user", BCSConstants.PUBSUB_USERID);
	event.setProperty("password", BCSConstants.PUBSUB_PASSWORD);
	event.setProperty("topic", topics);

	postMessageEvent(event);
	event = null;

    }

    /**
     * Wraps the broadcast's XML envelope in a pubsub document that names this user as publisher.
     * The topic goes in a CDATA section, but the envelope is inserted as is, so it must already be
     * well-formed for the whole message to be.
     */
    public void broadcast(BCSBroadcast broadcast) {

	StringBuffer sbMessage = new StringBuffer();
	sbMessage.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	sbMessage.append("<pubsub>");
	sbMessage.append("<publisher>");
	sbMessage.append(BCSConstants.PUBSUB_USERID);
	sbMessage.append("</publisher>");
	sbMessage.append("<topic><![CDATA[");
	sbMessage.append(broadcast.getTopic());
	sbMessage.append("]]></topic>");
	sbMessage.append("<message>");
	sbMessage.append(broadcast.getXMLEnvelope());
	sbMessage.append("</message>");
	sbMessage.append("</pubsub>");

	MessageEvent event = new MessageEvent(MessageEventConstants.PubSubMessageSend);
	event.setProperty("connectionID", BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT);
	event.setProperty("user", BCSConstants.PUBSUB_USERID);
	event.setProperty("password", BCSConstants.PUBSUB_PASSWORD);
	event.setProperty("token", HTTPUtils.getSametimeToken());
	event.setProperty("topic", broadcast.getTopic());
	event.setProperty("message", sbMessage.toString());

	postMessageEvent(event);
    }

    /**
     * Logs the event code, user, topic and message at FINEST, then posts the event.
     */
    private static void postMessageEvent(MessageEvent event) {
	if (_logger.isLoggable(Level.FINEST)) {
	    _logger.log(Level.FINEST, "PubSubUtil.postMessageEvent: " + event.getMessageEventCodeString() + ", " + event.getProperty("user") + ", " + event.getProperty("topic") + ", " + event.getProperty("message"));
	}
	BroadcastSuitePlugIn.getDefault().getEventHandler().postMessageEvent(event);
	if (_logger.isLoggable(Level.FINEST)) {
	    _logger.log(Level.FINEST, "PubSubUtil.postMessageEvent exit");
	}
    }

    /**
     * This method returns whether or not the user has allowed PubSub subscriptions.
     *
     * @return the userAllowsSubscribed
     */
    public static boolean isUserAllowsSubscribed() {
	return userAllowsSubscribed;
    }

    /**
     * @param userAllowsSubscribed
     *            the userAllowsSubscribed to set
     */
    public static void setUserAllowsSubscribed(boolean userAllowsSubscribed) {
	PubSubUtil.userAllowsSubscribed = userAllowsSubscribed;
    }

}
