package com.ibm.rtccore;

import com.ibm.json.java.JSONObject;
import com.ibm.rtccore.connection.httpclient.LoginResult;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

/**
 * RtcController defines the interface to the core of this RTC
 * client library.
 */
public interface RtcController {

	/**
	 * Login into an RTC controlled service.
	 * @return result describing an RTC credential
	 */
	public LoginResult login();
	
	/**
	 * Join a rtc room session.
	 * @param roomName name of the room
	 * @param userName user name
	 * @param displayName displayName of the current user
	 */
	public void join(String roomName, String userName, String displayName);
	
	/**
	 * Variant of join that passes user details as a JSON object instead of a display name.
	 */
	public void join(String roomName, String userName, JSONObject userInfoExtn);
	
	/**
	 * Leave the current rtc room.
	 * @param roomName
	 */
	public void leave(String roomName);
	
	/**
	 * Refresh open rtc sessions, in case a refresh is required.
	 */
	public void refresh(String roomName);
	
	/**
	 * Send message to peers in the scope of this RTC room.
	 * @param namespace for which the operation is intended
	 * @param value message payload
	 */
	public void sendMessage(String roomName, String namespace, String value, RequestHandler handler);

	/**
	 * Add list entry at the specified namespace.
	 * @param namespace for which the operation is intended
	 * @param value of the entry
	 */
	public void addListEntry(String roomName, String namespace, String value, RequestHandler handler);

	/**
	 * Remove list entry at the specified namespace.
	 * @param namespace for which the operation is intended
	 * @param value of the entry
	 */
	public void removeListEntry(String roomName, String namespace, String value, RequestHandler handler);

	/**
	 * Update map entry at the specified namespace, with the given key and value pair.
	 * @param namespace for which the operation is intended
	 * @param key of the entry
	 * @param value of the entry
	 */
	public void updateMapEntry(String roomName, String namespace, String key, String value, RequestHandler handler);

	/**
	 * Remove map entry for this namespace, with the given key.
	 * @param namespace for which the operation is intended
	 * @param key of the map entry associated with this namespace
	 */
	public void removeMapEntry(String roomName, String namespace, String key, RequestHandler handler);

	/**
	 * Remove map entry synchronously for this namespace, with the given key.
	 * @param namespace for which the operation is intended
	 * @param key of the map entry associated with this namespace
	 * @param handler returns success or error for the connection.
	 */
	public void removeMapEntrySync(String roomName, String namespace, String key, RequestHandler handler);
	
	/**
	 * Update a compound map entry at the specified namespace, with the given key and value pair.
	 * @param namespace for which the operation is intended
	 * @param keyPrefix first portion of the compound key
	 * @param key key of the entry associated to namespace
	 * @param value of the entry
	 */
	public void updateMapEntryByPrefix(String roomName, String namespace, String keyPrefix, String key, String value, RequestHandler handler);
	
	/**
	 * Remove compound map entries by prefix for the specified namespace.
	 * @param namespace for which the operation is intended
	 * @param keyPrefix first portion of the compound key
	 */
	public void removeMapEntryByPrefix(String roomName, String namespace, String keyPrefix, RequestHandler handler);

	/**
	 * Remove the map for this namespace.
	 * @param namespace for which the operation is intended
	 */
	public void removeMap(String roomName, String namespace);
	
	/**
	 * This method returns the notification center for this controller.
	 * @return Notification center for this rtc component
	 */
	public NotificationCenter getNotificationCenter();
	
	/**
	 * This method clears the connection state.
	 */
	public void clearConnectionState();
	

	/**
	 * This method enables or disables the rate governing of the connection for update posts.
	 */
	public void enableGovernor(boolean enable);
	
}
