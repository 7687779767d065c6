/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.util.connection;

import java.util.Properties;

/** The settings of a TLS connection (trust store). */
public class StTlsConfig {

	private final Properties properties;

	private StTlsConfig(Properties properties) {
		this.properties = properties;
	}

	public static StTlsConfig create(Properties properties) {
		return new StTlsConfig(new Properties(properties));
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
