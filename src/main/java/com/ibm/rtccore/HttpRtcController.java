/*
 * Talks to the RTC servlet over HTTP through an IHttpClientManager: it joins and leaves spaces,
 * sends channel, list and map changes, and runs a long-poll loop that pulls updates. Every URL is
 * built the same way, with the manager's proxy suffix path prepended when it is non-null and each
 * space or item name URL-encoded. Writes go through postMethod, which sends a POST with form
 * parameters or, when postSupported is false, a PUT or DELETE with the parameters in the query
 * string. getUpdate keeps one GET in flight, guarded by numberOfOutstandingGets. An OK response is
 * queued on the CommandDispatcher as an UpdateCommand and triggers the next GET, while
 * handleUnknownErrorOccurred retries the poll up to updateRetry times before giving up.
 */
package com.ibm.rtccore;

import com.ibm.json.java.JSONObject;
import com.ibm.rtccore.connection.IHttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.connection.httpclient.LoginResult;
import com.ibm.rtccore.connection.responses.GetUpdateResponseHandler;
import com.ibm.rtccore.connection.responses.JoinResponseHandler;
import com.ibm.rtccore.connection.responses.PostUpdateResponseHandler;
import com.ibm.rtccore.event.RtcControllerEvent;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.AbstractCommand;
import com.ibm.rtccore.util.CommandDispatcher;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;

/**
 * HTTP implementation of the RTC controller.
 */
public class HttpRtcController extends AbstractRtcController {
	private static final Logger logger = Logger.getLogger(HttpRtcController.class.getName());

	/**
	 * Sent as the format query parameter on every update poll built in getUpdate.
	 */
	private static final String UPDATE_FORMAT = "json";
	/**
	 * Values passed as the method argument to postMethod; when POST is not supported, anything
	 * other than PUT_METHOD becomes a DELETE request.
	 */
	private static final String PUT_METHOD = "put";
	private static final String DELETE_METHOD = "delete";

	/**
	 * Appended after the encoded space id to form both the join and the leave URL, for example
	 * /rtc/RTCServlet/room1/user.
	 */
	public static final String JOIN_URL_SUFFIX = "/user";

	public static final String UPDATE_URL_PREFIX = "/rtc/RTCServlet/";

	private final String listUrlPrefix = "/rtc/list/";
	private final String channelUrlPrefix = "/rtc/channel/";
	private final String mapUrlPrefix = "/rtc/map/";

	private IHttpClientManager httpClientManager = null;

	/**
	 * Maximum number of consecutive failed polls that handleUnknownErrorOccurred retries; the
	 * constructors always overwrite the default of 5.
	 */
	private int updateRetry = 5;

	/**
	 * Consecutive retries so far; processUpdate resets it to 0 and fires ReconnectSuccessful first
	 * if it was above 0.
	 */
	private int updateRetryCount = 0;

	/**
	 * Receives UpdateCommand objects, so an update is decoded and delivered when the dispatcher
	 * processes the command.
	 */
	private CommandDispatcher commandDispatcher = null;

	/**
	 * When false, postMethod sends PUT or DELETE requests with the parameters in the URL instead
	 * of a POST body; only the five-argument constructor can change it.
	 */
	private boolean postSupported = true;

	/**
	 * Number of update GETs counted as in flight; getUpdate only sends a new one at 0 or below,
	 * reduceOutstandingGets never takes it under 0, and clearConnectionState resets it.
	 */
	private int numberOfOutstandingGets = 0;

	/**
	 * Delegates to the four-argument constructor, then overrides the default postSupported.
	 */
	public HttpRtcController(int updateRetry, boolean postSupported, IHttpClientManager httpClientManager,
			NotificationCenter notificationCenter, CommandDispatcher commandDispatcher) {
		this(updateRetry, httpClientManager, notificationCenter, commandDispatcher);
		this.postSupported = postSupported;
	}

	/**
	 * Hands a JsonUpdateEncoder to the superclass, so updates are handled as JSON; postSupported
	 * keeps its default of true.
	 */
	public HttpRtcController(int updateRetry, IHttpClientManager httpClientManager,
			NotificationCenter notificationCenter, CommandDispatcher commandDispatcher) {
		super(notificationCenter, new JsonUpdateEncoder());
		this.httpClientManager = httpClientManager;
		this.updateRetry = updateRetry;
		this.commandDispatcher = commandDispatcher;
	}

	@Override
	public LoginResult login() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(HttpRtcController.class.getName(), "login");
		}
		LoginResult result = httpClientManager.login();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(HttpRtcController.class.getName(), "login");
		}
		return result;
	}

	/**
	 * Runs the superclass rejoin and then sends the same join request that join sends.
	 */
	public void rejoin(String spaceId, String roomUrl, JSONObject userInfo) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(HttpRtcController.class.getName(), "rejoin");
		}
		super.rejoin(spaceId, roomUrl);
		execJoinMethod(spaceId, roomUrl, userInfo);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(HttpRtcController.class.getName(), "rejoin");
		}
	}

	/**
	 * Builds the same userInfo as the display-name join, but calls the superclass rejoin before
	 * posting the join request.
	 */
	public void rejoin(String spaceId, String roomUrl, String displayName) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(HttpRtcController.class.getName(), "rejoin");
		}
		super.rejoin(spaceId, roomUrl);
		JSONObject userInfo = new JSONObject();
		userInfo.put("userName", httpClientManager.getUserName());
		userInfo.put("clientType", "rich");
		userInfo.put("displayName", displayName);
		execJoinMethod(spaceId, roomUrl, userInfo);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(HttpRtcController.class.getName(), "rejoin");
		}
	}

	/**
	 * Calls the superclass join first, then posts the join request for the given userInfo.
	 */
	@Override
	public void join(String spaceId, String roomUrl, JSONObject userInfo) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(HttpRtcController.class.getName(), "join", new Object[] { spaceId, userInfo });
		}
		super.join(spaceId, roomUrl);
		execJoinMethod(spaceId, roomUrl, userInfo);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(HttpRtcController.class.getName(), "join");
		}
	}

	/**
	 * Builds userInfo from the manager's user name, the fixed client type rich and the given
	 * display name, then sends it like the JSONObject variant.
	 */
	@Override
	public void join(String spaceId, String roomUrl, String displayName) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(HttpRtcController.class.getName(), "join", new Object[] { spaceId, displayName });
		}
		super.join(spaceId, roomUrl);
		JSONObject userInfo = new JSONObject();
		userInfo.put("userName", httpClientManager.getUserName());
		userInfo.put("clientType", "rich");
		userInfo.put("displayName", displayName);
		execJoinMethod(spaceId, roomUrl, userInfo);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(HttpRtcController.class.getName(), "join");
		}
	}

	/**
	 * Posts a join to [proxy]/rtc/RTCServlet/<encoded spaceId>/user with form fields method=put,
	 * the serialized userInfo and the space password, using an empty string when the superclass
	 * holds no password for the space. The response goes to a JoinResponseHandler that holds this
	 * controller.
	 */
	private void execJoinMethod(String spaceId, String roomUrl, JSONObject userInfo) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(HttpRtcController.class.getName(), "execJoinMethod");
		}

		String updateUrl = "";

		// An IOException raised in this block ends the method without sending anything further and
		// without reporting it.
		try {
			if (httpClientManager.getProxySuffixPath() != null)
				updateUrl = httpClientManager.getProxySuffixPath() + UPDATE_URL_PREFIX + urlEncode(spaceId)
						+ JOIN_URL_SUFFIX;
			else
				updateUrl = UPDATE_URL_PREFIX + urlEncode(spaceId) + JOIN_URL_SUFFIX;

			if (logger.isLoggable(Level.FINE))
				logger.fine("JOIN " + updateUrl);

			NameValuePair nvps[] = new NameValuePair[3];

			nvps[0] = new NameValuePair("method", "put");
			nvps[1] = new NameValuePair("userInfo", userInfo.serialize());

			String thePass = getSpacePassword(spaceId);
			if (thePass == null) {
				thePass = "";
			}
			nvps[2] = new NameValuePair("password", thePass);

			PostMethod method = new PostMethod(updateUrl);
			// The join request is the only one in this class that sets the compatibility cookie
			// policy.
			method.getParams().setCookiePolicy("compatibility");
			method.setRequestBody(nvps);

			JoinResponseHandler responseHandler = new JoinResponseHandler(getNotificationCenter(), spaceId,
					httpClientManager, this);
			httpClientManager.execMethod(method, responseHandler);
		} catch (IOException ioe) {
			// Nothing much we can do
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(HttpRtcController.class.getName(), "execJoinMethod");
		}
	}

	/**
	 * Forgets all joined spaces and zeroes the GET counter, so once a space is joined again
	 * getUpdate can start polling.
	 */
	@Override
	public void clearConnectionState() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(HttpRtcController.class.getName(), "clearConnectionState");
		}
		// Clear all the rooms
		clearJoinedSpaces();
		numberOfOutstandingGets = 0;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(HttpRtcController.class.getName(), "clearConnectionState");
		}
	}

	/**
	 * Posts method=put to [proxy]/rtc/RTCServlet/<encoded spaceId>/endUpdate; its response handler
	 * only logs the counter and does not change it.
	 */
	public void abortUpdate(String spaceId) {
		String endUpdtUrl = "";
		if (httpClientManager.getProxySuffixPath() != null)
			endUpdtUrl = httpClientManager.getProxySuffixPath() + UPDATE_URL_PREFIX + urlEncode(spaceId)
					+ "/" + "endUpdate";
		else
			endUpdtUrl = UPDATE_URL_PREFIX + urlEncode(spaceId) + "/" + "endUpdate";

		PostMethod mm = new PostMethod(endUpdtUrl);
		mm.addParameter("method", PUT_METHOD);
		if (logger.isLoggable(Level.FINE))
			logger.fine("ABORT UPDT : " + mm.hashCode() + " " + endUpdtUrl);
		httpClientManager.execMethod(mm, new ResponseHandler() {
			@Override
			public void processResponse(int responseCode, HttpMethod method) {
				logger.log(Level.FINEST, "processResponse decrement outstanding gets: {0}",
						numberOfOutstandingGets);
			}
		});
	}

	/**
	 * Does nothing unless the space is joined. The manager stays paused for the whole sequence:
	 * end the pending update, run the superclass leave, post a delete of this user to the join
	 * URL, and, when no spaces remain, lower the GET counter and clear the manager's GET
	 * dispatcher.
	 */
	@Override
	public void leave(String spaceId) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(HttpRtcController.class.getName(), "leave");
		}
		if (isJoined(spaceId)) {
			httpClientManager.pauseClient();

			// Abort the update
			abortUpdate(spaceId);
			super.leave(spaceId);
			logger.log(Level.FINEST, "leave decrement outstanding gets: {0}", numberOfOutstandingGets);

			String leaveUrl = null;
			if (httpClientManager.getProxySuffixPath() != null)
				leaveUrl = httpClientManager.getProxySuffixPath() + UPDATE_URL_PREFIX
						+ urlEncode(spaceId) + JOIN_URL_SUFFIX;
			else
				leaveUrl = UPDATE_URL_PREFIX + urlEncode(spaceId) + JOIN_URL_SUFFIX;
			PostMethod pp = new PostMethod(leaveUrl);
			NameValuePair nvps[] = new NameValuePair[2];
			nvps[0] = new NameValuePair("userName", httpClientManager.getUserName());
			nvps[1] = new NameValuePair("method", "delete");
			pp.setRequestBody(nvps);
			if (logger.isLoggable(Level.FINE))
				logger.fine("LEAVE: " + pp.hashCode() + " " + leaveUrl);
			// No response handler is passed, so the leave response is not inspected here.
			httpClientManager.execMethod(pp);

			// While other spaces are still joined, the GET counter and the GET dispatcher are left
			// untouched.
			if (getJoinedSpaceCount() == 0) {
				reduceOutstandingGets();
				httpClientManager.clearGetDispatcher();
			}

			httpClientManager.unpauseClient();
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(HttpRtcController.class.getName(), "leave");
		}
	}

	/**
	 * Sends the data as value with method=put to the channel URL; space room1 and channel chat
	 * give /rtc/channel/room1/chat.
	 */
	@Override
	public void sendMessage(String spaceId, String channelName, String data, RequestHandler responseHandler) {
		if (logger.isLoggable(Level.FINE))
			logger.fine("CHANNEL UPDT " + spaceId + " , " + channelName + " , " + data);
		NameValuePair nvps[] = new NameValuePair[2];
		nvps[0] = new NameValuePair("method", "put");
		nvps[1] = new NameValuePair("value", data);

		postMethod(channelUrlPrefix, PUT_METHOD, spaceId, channelName, nvps, responseHandler, true);
	}

	@Override
	public void addListEntry(String spaceId, String listName, String entry, RequestHandler responseHandler) {
		if (logger.isLoggable(Level.FINE))
			logger.fine("ADD LIST ENTRY " + spaceId + " , " + listName + " , " + entry);

		NameValuePair nvps[] = new NameValuePair[2];
		nvps[0] = new NameValuePair("method", "put");
		nvps[1] = new NameValuePair("value", entry);

		postMethod(listUrlPrefix, PUT_METHOD, spaceId, listName, nvps, responseHandler, true);
	}

	@Override
	public void removeListEntry(String spaceId, String listName, String entry, RequestHandler responseHandler) {
		if (logger.isLoggable(Level.FINE))
			logger.fine("REMOVE LIST ENTRY " + spaceId + " , " + listName + " , " + entry);

		NameValuePair nvps[] = new NameValuePair[2];
		nvps[0] = new NameValuePair("method", DELETE_METHOD);
		nvps[1] = new NameValuePair("value", entry);
		postMethod(listUrlPrefix, DELETE_METHOD, spaceId, listName, nvps, responseHandler, true);
	}

	@Override
	public void updateMapEntry(String spaceId, String mapName, String key, String value,
			RequestHandler responseHandler) {
		if (logger.isLoggable(Level.FINE))
			logger.fine("UPDT MAP ENTRY " + spaceId + " , " + mapName + " , " + key + " , " + value);

		NameValuePair nvps[] = new NameValuePair[3];
		nvps[0] = new NameValuePair("method", "put");
		nvps[1] = new NameValuePair("key", key);
		nvps[2] = new NameValuePair("value", value);
		postMethod(mapUrlPrefix, PUT_METHOD, spaceId, mapName, nvps, responseHandler, true);
	}

	/**
	 * Qualifies the key with the prefix and a dot before sending, so prefix user and key name are
	 * stored as user.name.
	 */
	@Override
	public void updateMapEntryByPrefix(String spaceId, String mapName, String prefix, String key, String value,
			RequestHandler responseHandler) {
		key = prefix + "." + key;
		if (logger.isLoggable(Level.FINE))
			logger.fine("UPDT MAP ENTRY PREFIX " + spaceId + " , " + mapName + " , " + key + " , " + value);

		NameValuePair nvps[] = new NameValuePair[3];
		nvps[0] = new NameValuePair("method", "put");
		nvps[1] = new NameValuePair("key", key);
		nvps[2] = new NameValuePair("value", value);
		postMethod(mapUrlPrefix, PUT_METHOD, spaceId, mapName, nvps, responseHandler, true);
	}

	/**
	 * Sends many prefixed map entries in one request, so two entries fill five slots. Unlike
	 * postMethod it always builds a POST body and calls post(), whatever postSupported holds. An
	 * empty map sends just method=put.
	 */
	public void updateMapEntriesByPrefix(String spaceId, String mapName, String prefix, Map<String, String> changedEntries,
			RequestHandler responseHandler) {
		// One "method" pair plus a key and a value pair per entry
		NameValuePair nvps[] = new NameValuePair[changedEntries.size() * 2 + 1];
		nvps[0] = new NameValuePair("method", "put");
		int i = 1;
		// Each key pair stays next to its value pair, but the order across entries follows the
		// map's own key iteration order.
		for (String keyName : changedEntries.keySet()) {
			String keyNameFinal = prefix + "." + keyName;
			String value = changedEntries.get(keyName);
			if (logger.isLoggable(Level.FINE))
				logger.fine("UPDT MAP ENTRY PREFIX " + spaceId + " , " + mapName + " , " + keyNameFinal + " , " + value);

			nvps[i] = new NameValuePair("key", keyNameFinal);
			i++;
			nvps[i] = new NameValuePair("value", value);
			i++;
		}
		String updateUrl = "";
		PostMethod method = null;
		if (httpClientManager.getProxySuffixPath() != null)
			updateUrl = httpClientManager.getProxySuffixPath() + mapUrlPrefix + urlEncode(spaceId) + "/"
					+ urlEncode(mapName);
		else
			updateUrl = mapUrlPrefix + urlEncode(spaceId) + "/" + urlEncode(mapName);
		method = new PostMethod(updateUrl);
		PostUpdateResponseHandler postHandler = new PostUpdateResponseHandler(getNotificationCenter(), responseHandler);
		method.setRequestBody(nvps);
		httpClientManager.post(method, postHandler);
	}

	/**
	 * The parameter name keyPrefix, rather than key, is what separates this request from
	 * removeMapEntry.
	 */
	@Override
	public void removeMapEntryByPrefix(String spaceId, String mapName, String key, RequestHandler responseHandler) {
		if (logger.isLoggable(Level.FINE))
			logger.fine("REMOVE MAP ENTRY PREFIX " + spaceId + " , " + mapName + " , " + key);

		NameValuePair nvps[] = new NameValuePair[2];
		nvps[0] = new NameValuePair("method", DELETE_METHOD);
		nvps[1] = new NameValuePair("keyPrefix", key);
		postMethod(mapUrlPrefix, DELETE_METHOD, spaceId, mapName, nvps, responseHandler, true);
	}

	@Override
	public void removeMapEntry(String spaceId, String mapName, String key, RequestHandler responseHandler) {
		if (logger.isLoggable(Level.FINE))
			logger.fine("REMOVE MAP ENTRY " + spaceId + " , " + mapName + " , " + key);

		NameValuePair nvps[] = new NameValuePair[2];
		nvps[0] = new NameValuePair("method", DELETE_METHOD);
		nvps[1] = new NameValuePair("key", key);
		postMethod(mapUrlPrefix, DELETE_METHOD, spaceId, mapName, nvps, responseHandler, true);
	}

	/**
	 * Same request as removeMapEntry, but asynchronous is false, so postMethod uses execMethod
	 * instead of post; it also writes no FINE log.
	 */
	@Override
	public void removeMapEntrySync(String spaceId, String mapName, String key, RequestHandler responseHandler) {
		NameValuePair nvps[] = new NameValuePair[2];
		nvps[0] = new NameValuePair("method", DELETE_METHOD);
		nvps[1] = new NameValuePair("key", key);
		postMethod(mapUrlPrefix, DELETE_METHOD, spaceId, mapName, nvps, responseHandler, false);
	}

	/**
	 * Passes no parameters and no handler, so with POST supported the body holds only
	 * method=delete, and without POST the query string gets no parameters from this call.
	 */
	@Override
	public void removeMap(String spaceId, String mapName) {
		if (logger.isLoggable(Level.FINE))
			logger.fine("REMOVE MAP " + spaceId + " , " + mapName);

		postMethod(mapUrlPrefix, DELETE_METHOD, spaceId, mapName, null, null, true);
	}

	/**
	 * Builds [proxy]<prefix><encoded spaceId>/<encoded data>, where data is the channel, list or
	 * map name. With POST supported it sends a PostMethod with a method parameter plus params as
	 * the body; otherwise it moves params into the query string, adds the space password through
	 * appendSpacePasswordToUrl, and picks PutMethod when method is put and DeleteMethod for
	 * anything else. The response always goes to a PostUpdateResponseHandler wrapping the caller's
	 * handler.
	 */
	protected void postMethod(String commandUrlPrefix, String method, String spaceId, String data,
			NameValuePair[] params, RequestHandler responseHandler, boolean asynchronous) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(HttpRtcController.class.getName(), "postMethod", new Object[] { commandUrlPrefix, method,
					spaceId, data });
		}
		String updateUrl = "";
		PostMethod pstMethod = null;
		HttpMethod base = null;
		// Send data depending on whether POST requests are supported or not
		// If POST requests are supported. Post data as part of request body
		// else
		// send data in URI

		// Build the command url
		if (httpClientManager.getProxySuffixPath() != null)
			updateUrl = httpClientManager.getProxySuffixPath() + commandUrlPrefix + urlEncode(spaceId)
					+ "/" + urlEncode(data);
		else
			updateUrl = commandUrlPrefix + urlEncode(spaceId) + "/" + urlEncode(data);

		if (postSupported) { /* Post is supported */
			// Build the post method
			pstMethod = new PostMethod(updateUrl);

			pstMethod.addParameter("method", method);
			// With params null, as from removeMap, the request carries only the method parameter.
			if (params != null) {
				pstMethod.setRequestBody(params);
			}
			base = pstMethod;
		} else { /* Post is not supported */
			// update url so parameters are added via the URI
			updateUrl = appendQueryStringParameters(updateUrl, params);
			updateUrl = appendSpacePasswordToUrl(updateUrl, spaceId);

			if (method.equals(PUT_METHOD)) {
				base = new PutMethod(updateUrl);
			} else {
				base = new DeleteMethod(updateUrl);
			}
		}

		PostUpdateResponseHandler postHandler = new PostUpdateResponseHandler(getNotificationCenter(), responseHandler);

		// removeMapEntrySync is the only caller in this class that passes false and so goes
		// through execMethod.
		if (asynchronous) {
			httpClientManager.post(base, postHandler);
		} else {
			httpClientManager.execMethod(base, postHandler);
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(HttpRtcController.class.getName(), "postMethod", new Object[] { commandUrlPrefix, method,
					spaceId, data });
		}
	}

	/**
	 * Appends params to the url. This method is used to append query string
	 * parameters to a URL as it is used when post is not supported.
	 * 
	 * @param updateUrl
	 *            the url to which parameters are to be appended
	 * @param params
	 *            parameters to add to the given URL
	 */
	protected String appendQueryStringParameters(String updateUrl, NameValuePair[] params) {
		// used to build up the new URL
		StringBuffer newUrl = new StringBuffer(updateUrl);

		// add a parameter separator if required
		if (!updateUrl.endsWith("?"))
			newUrl.append("?");

		// append the URL parameters
		if (params != null) {
			// Names and values are both URL-encoded and joined with &; /rtc/list/r/l with
			// method=put and value=x becomes /rtc/list/r/l?method=put&value=x. A URL already
			// ending in ? gets no second one, and null params leave just the ?.
			for (int i = 0; i < params.length; i++) {
				if (i > 0)
					newUrl.append("&");
				newUrl.append(urlEncode(params[i].getName()));
				newUrl.append("=");
				newUrl.append(urlEncode(params[i].getValue()));
			}
		}

		return newUrl.toString();
	}

	/**
	 * Starts one long-poll GET to [proxy]/rtc/RTCServlet?format=json, adding &governor=false when
	 * the governor is off. It only does so when at least one space is joined and no GET is counted
	 * as outstanding; otherwise the request is dropped with a FINER log. The counter is raised
	 * before the GET is handed to the manager.
	 */
	@Override
	protected void getUpdate() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(HttpRtcController.class.getName(), "getUpdate");
		}
		// Before sending a Get update make sure there is no other
		// Outstanding gets.

		// Error case. Shouldn't be two outstanding gets
		if (numberOfOutstandingGets != 0 && numberOfOutstandingGets != 1) {
			logger.log(Level.INFO, "Error, numberOfOutstandingGets: {0}", numberOfOutstandingGets);
		}

		// If there is at least one joined room and
		// There are no outstanding gets then send make the get
		if (getJoinedSpaceCount() > 0 && numberOfOutstandingGets <= 0) {

			// Update uri
			String requestUri = "";
			String governorString = isGovernorEnabled() ? "" : "&governor=false";
			if (httpClientManager.getProxySuffixPath() != null)
				requestUri = httpClientManager.getProxySuffixPath() + "/rtc/RTCServlet?format=" + UPDATE_FORMAT
						+ governorString;
			else
				requestUri = "/rtc/RTCServlet?format=" + UPDATE_FORMAT + governorString;

			GetMethod method = new GetMethod(requestUri);

			// Increase number of outstanding gets
			numberOfOutstandingGets++;

			logger.log(Level.FINEST, "getUpdate increment outstanding gets: {0}", numberOfOutstandingGets);
			logger.log(Level.FINE, "GET UPDT {0}", requestUri);
			GetUpdateResponseHandler gpuH = new GetUpdateResponseHandler(this);
			httpClientManager.get(method, gpuH);

		} else {
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "HttpRtcController.getUpdate, ignoring request: " + getJoinedSpaceCount()
						+ ", " + numberOfOutstandingGets);
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(HttpRtcController.class.getName(), "getUpdate");
		}
	}

	/**
	 * Runs from UpdateCommand.process. An update that ends a retry streak fires
	 * ReconnectSuccessful, then the streak is reset and the raw JSON goes to the superclass
	 * deliverUpdate; an IOException from delivery is only logged at SEVERE.
	 */
	protected void processUpdate(String updateJSON) {
		try {
			if (updateRetryCount > 0) {
				getNotificationCenter().notify(this, "ReconnectSuccessful", null);
			}
			// Reset error count
			updateRetryCount = 0;
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Update size " + updateJSON.length());
				logger.finer("Update " + updateJSON);
			}
			deliverUpdate(updateJSON);
		} catch (IOException ioe) {
			logger.log(Level.SEVERE, "processUpdate", ioe);
		}
	}

	/**
	 * Queues every non-empty response that does not start with rtc4web as an UpdateCommand, then
	 * calls getUpdate at once to continue the poll loop. That next GET only goes out if
	 * numberOfOutstandingGets is already back at 0.
	 */
	public void processGetUpdateOKResponse(HttpMethod method) {
		String response = httpClientManager.getResponseAsString(method);
		if (!response.equals("") && !response.startsWith("rtc4web")) {
			commandDispatcher.postCommand(new UpdateCommand(response));
		}
		getUpdate();
	}

	/**
	 * Never drops below 0; a call at 0 leaves the counter at 0.
	 */
	public void reduceOutstandingGets() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(HttpRtcController.class.getName(), "reduceOutstandingGets: " + numberOfOutstandingGets);
		}
		// Reduce the number of outstanding gets
		if (numberOfOutstandingGets > 0) {
			numberOfOutstandingGets--;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(HttpRtcController.class.getName(), "reduceOutstandingGets: " + numberOfOutstandingGets);
		}
	}

	/**
	 * Each call notifies TryingReconnection, then either retries or gives up. With updateRetry 5,
	 * calls one to five raise updateRetryCount to 1 through 5, and each blocks the calling thread
	 * for 5000 ms before calling getUpdate. The sixth call finds 5 < 5 false, clears all joined
	 * spaces and notifies UpdateError. A successful update in between resets the count through
	 * processUpdate.
	 */
	public void handleUnknownErrorOccurred(int code, HttpMethod method) {
		getNotificationCenter().notify(this, "TryingReconnection", new RtcControllerEvent(code, method));
		if (logger.isLoggable(Level.FINE))
			logger.fine("update Retry Count: " + updateRetryCount + ", updateRetry: " + updateRetry);

		if (updateRetryCount < updateRetry) {
			updateRetryCount++;
			logger.log(Level.FINE, "Retry Update {0}", updateRetryCount);
			// Try waiting a bit
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
			getUpdate();
		} else {
			clearJoinedSpaces();
			getNotificationCenter().notify(this, "UpdateError", new RtcControllerEvent(code, method));
		}
	}

	/**
	 * A non-static inner class, so process can call processUpdate on the controller that queued
	 * it; it carries the raw JSON string unchanged.
	 */
	class UpdateCommand extends AbstractCommand {
		private final String update;

		public UpdateCommand(String update) {
			this.update = update;
		}

		@Override
		public void process() {
			processUpdate(update);
		}
	}

}
