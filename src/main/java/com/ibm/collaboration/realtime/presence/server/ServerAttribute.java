package com.ibm.collaboration.realtime.presence.server;

/**
 * An attribute the community server publishes ("meetingEnabled", "sslPort", ...).
 */
public class ServerAttribute {

	private final String name;

	private final String value;

	/**
	 * Values are kept as published text, e.g. a port stays a string for the reader to parse.
	 */
	public ServerAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
