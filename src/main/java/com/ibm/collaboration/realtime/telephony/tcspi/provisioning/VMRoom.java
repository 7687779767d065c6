package com.ibm.collaboration.realtime.telephony.tcspi.provisioning;

import java.util.Properties;

/** A video meeting room a community's conference service offers: its id, name and settings. */
public class VMRoom {
	private final String _id;
	private final String _name;
	private final Properties _properties;

	public VMRoom(String id, String name, Properties properties) {
		_id = id;
		_name = name;
		// A null argument becomes an empty Properties, so getProperties never returns null.
		_properties = properties == null ? new Properties() : properties;
	}

	public String getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public Properties getProperties() {
		return _properties;
	}
}
