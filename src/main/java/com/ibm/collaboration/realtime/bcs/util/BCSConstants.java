/*
 * Shared constants for BCS: queue segments joined into event codes of the form
 * "/app/com.ibm.bcs/<application>/<queue>", property keys for message events, preference keys, and
 * connection type values. Most are final, but the PUBSUB and server URI fields are non-final
 * statics with no initializer, so they hold null until some code assigns them.
 */
package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

public class BCSConstants
{
	public static final String BCS_MQ_QUEUE = "shotgun";
	public static final String BCS_ICT_QUEUE = "com.ibm.bcs";
	
	public static final String FILTER_QUEUE = "filter";
	/**
	 * Contains a slash, so it spans two path segments; BCSApplicationPlugIn appends it after the
	 * application queue, while BCSBroadcastRequest below uses it with no application segment.
	 */
	public static final String BROADCAST_REQUEST_QUEUE = "broadcast/request";
	public static final String BROADCAST_QUEUE = "broadcast";
	public static final String AFTER_BROADCAST_QUEUE = "doafterbroadcast";
	public static final String SHOW_OPTIONS_WINDOW_QUEUE = "showOptionsWindow";
	public static final String HANDLE_QUEUE = "handle";
	public static final String BCS_BACKCHANNEL_QUEUE = "backchannel";
	public static final String BCS_ADMINMSG_QUEUE = "adminmessage";
	
	/**
	 * BCS_ICT_QUEUE with the "/app/" root; the wildcard listener and the shared request codes
	 * start with it.
	 */
	public static final String BCS_ICT_QUEUE_PREFIX = "/app/com.ibm.bcs";

	
	/**
	 * Resolves to "/app/com.ibm.bcs/broadcast/request", the single target to which
	 * publishBroadcast sends broadcasts from every application.
	 */
	public static final MessageEventCode BCSBroadcastRequest = new MessageEventCode(BCS_ICT_QUEUE_PREFIX + "/" + BROADCAST_REQUEST_QUEUE);

	/**
	 * Property key for the BCSBroadcast carried by request, handle, broadcast and recent-entry
	 * events.
	 */
	public static final String MEK_BROADCAST = "broadcast";
	
	/** MessageEventProperty, type: <code>Application</code>. */
	public static final String KEY_APPLICATION = "application";

	/** MessageEventProperty, type: <code>String</code>. */
	public static final String KEY_APPLICATION_STRING = "application_string";

	/** MessageEventProperty, type: <code>Community</code>. */
	public static final String KEY_COMMUNITY = "community";

	/** MessageEventProperty, type: <code>String</code>. */
	public static final String KEY_COMMUNITY_STRING = "community_string";

	/** MessageEventProperty, type: <code>MessageEventMenuMap</code>. */
	public static final String MEK_FILTER_MENUMAP = "filterMenuMap";

	public static final String APPLICATION_LIST_KEY = "BCS_APP_LIST";	
	
	/**
	 * Read from Messages when this class is initialized, so it holds the value Messages had at
	 * that time.
	 */
	public static final String PRIVATE_COMMUNITY_DESCRIPTION = Messages.tryCommunity;
	
	public static  String PUBSUB_SERVER_IP;	
	public static  String PUBSUB_SERVER_PORT;
	/**
	 * Compared against sender and community queue in handleBCSBroadcast to decide between an alert
	 * and a confirmation popup.
	 */
	public static  String PUBSUB_USERID;
	public static  String PUBSUB_PASSWORD;
	public static  String PUBSUB_TOKEN;
	public static  String RPC_SERVER_URI;
	public static  String RPC_GROUP_URN;
	
	public static  String SKILLTAP_SERVER_URI;
	
	public static final MessageEventCode BCSCommunitySubscribeRequest = new MessageEventCode(BCS_ICT_QUEUE_PREFIX + "/community/subscribe/request");
	public static final MessageEventCode ShowFilterWizard = new MessageEventCode(BCS_ICT_QUEUE_PREFIX + "/showfilterwizard");
	public static final String SHOW_CHATS_IN_SEPARATE_WINDOW = "separateTabbedWindow";
	
	
	//Preference Keys
	public static final String PREF_COMMUNITYHOST = "sametimeCommunityServer";
	public static final String PREF_EVENT_BROKER_HOST = "broadcastToolsServerName";
	public static final String PREF_EVENT_BROKER_PORT = "broadcastToolsServerPort";
	public static final String PREF_EVENT_BROKER_CONNECTION_TYPE = "broadcastServerConnectionType";
	/**
	 * Values stored under PREF_EVENT_BROKER_CONNECTION_TYPE.
	 */
	public static final int TYPE_EB_DIRECT = 1;
	public static final int TYPE_EB_SSL = 2;
	public static final int TYPE_EB_HTTP = 3;
	
	public static final String PREF_BCS_CONNECTION_TYPE="advancedServerConnectionType";
	/**
	 * Values for PREF_BCS_CONNECTION_TYPE; 1 also equals TYPE_EB_DIRECT, so a value means
	 * something only together with its own preference key.
	 */
	public static final int TYPE_DIRECT_CONNECTION = 0;
	public static final int TYPE_REVERSE_PROXY_CONNECTION = 1;
	
	public static final String PREF_BCS_HOST = "sametimeAdvancedServerName";
	public static final String PREF_BCS_HOSTPORT = "sametimeAdvancedServerPort";
	public static final String PREF_PROTOCOL_HTTPS = "useHTTPS";
	public static final String PREF_REVERSE_PROXY_BASE_URL = "reverseProxyBaseURL";
	public static final String PREF_REVERSE_PROXY_USERNAME = "reverseProxyUserName";
	public static final String PREF_USE_HTTP_PROXY = "useHttpProxy";
	public static final String PREF_PROXY_HOST = "proxyHost";
	public static final String PREF_PROXY_PORT = "proxyPort";
	public static final String PREF_PROXY_USERNAME = "proxyUserName";
	public static final String ACCOUNT_NAME = "broadcastToolsPassword";
	public static final String ACCOUNT_ID_PROXYPSWRD = "broadcastToolsPasswordProxy";
	public static final String ACCOUNT_ID_REVPSWRD = "broadcastToolsPasswordReverse";			
	public static final String ROOT_CONTEXT = "rootContext";
	
	public static final String PREF_USERID_TYPE = "sametimeAdvancedServerUserIdType";
	public static final String USERID_EMAIL	= "email";

	public static final String PREF_USE_TOKENS = "useTokens";
	public static final String PREF_SAMETIME_ID_ATTR = "sametimeIdAttribute";
	public static final String PREF_COUNTINTERVAL = "userCountUpdateInterval";
	public static final String PREF_COUNTDELAY = "userCountUpdateDelay";
	public static final String PREF_LAUNCHROOMURLRICHCLIENT = "chatRoomLaunchURLRichClient";
}
