package com.ibm.collaboration.realtime.magiccarpet;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A message posted on the client's message bus: a code, the ids of its source and destination and
 * named properties.
 */
public class MessageEvent {

	private static final Logger logger = Logger.getLogger(MessageEvent.class.getName());

	/**
	 * Off by default; events made while it is off are never counted.
	 */
	private static boolean captureStatistics;

	/**
	 * A TreeMap, so dumpStatistics lists the codes in sorted order.
	 */
	private static final Map<String, Integer> statistics = new TreeMap<String, Integer>();

	private final MessageEventCode code;

	private final Map<String, Object> properties = new HashMap<String, Object>();

	private String sourceID;

	private String destinationID;

	public MessageEvent(MessageEventCode code) {
		this.code = code;
		if (captureStatistics) {
			// Events may be made on any thread, so the read and the increment share one lock.
			synchronized (statistics) {
				Integer n = statistics.get(code.getCode());
				// For example, three ImConnected events leave "/im/connected" mapped to 3.
				statistics.put(code.getCode(), n == null ? 1 : n + 1);
			}
		}
	}

	/**
	 * Count the events created per code from now on.
	 */
	public static void setCaptureStatistics(boolean capture) {
		// Turning this off keeps the counts gathered so far.
		captureStatistics = capture;
	}

	/**
	 * Log the number of events created per code.
	 */
	public static void dumpStatistics() {
		// Holds the lock for the whole dump, so new events wait until it ends.
		synchronized (statistics) {
			for (Map.Entry<String, Integer> e : statistics.entrySet()) {
				logger.log(Level.INFO, e.getKey() + " " + e.getValue()); //$NON-NLS-1$
			}
		}
	}

	public MessageEventCode getMessageEventCode() {
		return code;
	}

	public String getMessageEventCodeString() {
		return code.getCode();
	}

	/**
	 * @return true when the given code is this event's code, or a wildcard code holding it
	 */
	public boolean matches(MessageEventCode other) {
		return other != null && other.matches(code);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		// Stored in a HashMap: a later value replaces an earlier one, and null names and values
		// are kept.
		properties.put(name, value);
	}

	public void setProperty(String name, boolean value) {
		properties.put(name, Boolean.valueOf(value));
	}

	public String getSourceID() {
		return sourceID;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

	public String getDestinationID() {
		return destinationID;
	}

	public void setDestinationID(String destinationID) {
		this.destinationID = destinationID;
	}

	public String toString() {
		// Example: "/im/connected{a=1}", with properties in HashMap order.
		return code.getCode() + properties;
	}
}
