package com.ibm.collaboration.realtime;

/**
 * Settings of the real-time sessions, read from system properties.
 */
public class RtcLoaderManager {

	private RtcLoaderManager() {
	}

	/**
	 * @return the boolean value of the system property, or the default when it is not set
	 */
	public static boolean getPropertyAsBoolean(String name, boolean defaultValue) {
		String value = System.getProperty(name);
		// Surrounding spaces are ignored; any set value other than "true" in any case gives false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
