package com.ibm.rtccore.event;

import com.ibm.rtccore.Update;

import org.apache.commons.httpclient.HttpMethod;

/**
 * What a real-time controller reports: an update received, or the HTTP status of a request (with the
 * request and the response text), for a room.
 */
public class RtcControllerEvent {

	private final Update update;

	private final int statusCode;

	private final HttpMethod method;

	private final String response;

	/**
	 * Not final: null until setRoomId is called after construction.
	 */
	private String roomId;

	public RtcControllerEvent(Update update) {
		// An update event has status 0 and no method or response.
		this(update, 0, null, null);
	}

	public RtcControllerEvent(int statusCode, HttpMethod method) {
		// A status event has no update, and its response is null when none is given.
		this(null, statusCode, method, null);
	}

	public RtcControllerEvent(int statusCode, HttpMethod method, String response) {
		this(null, statusCode, method, response);
	}

	private RtcControllerEvent(Update update, int statusCode, HttpMethod method, String response) {
		this.update = update;
		this.statusCode = statusCode;
		this.method = method;
		this.response = response;
	}

	public Update getUpdate() {
		return update;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public String getResponse() {
		return response;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
}
