/*
 * Holds one login of a person: its id, status, status text, location and capabilities. The
 * constructor sets these and getters read them back. The fields are protected, so subclasses may
 * change them after construction.
 */
package com.ibm.collaboration.realtime.presence.person;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;

/**
 * One contact (login) of a person: its status, location and capabilities.
 */
public class PersonContact {

	protected String _contactId;

	protected String _status;

	protected String _statusDescription;

	/**
	 * The constructor leaves this field unset, so getNetworkIconUrl returns null unless a subclass
	 * assigns it.
	 */
	protected String _networkIconUrl;

	protected Location _location;

	protected CapabilitiesList _capabilities;

	public PersonContact(String contactId, String status, String statusDescription, Location location,
			CapabilitiesList capabilities) {
		_contactId = contactId;
		_status = status;
		_statusDescription = statusDescription;
		_location = location;
		_capabilities = capabilities;
	}

	public String getContactId() {
		return _contactId;
	}

	public String getStatus() {
		return _status;
	}

	public String getStatusDescription() {
		return _statusDescription;
	}

	public String getNetworkIconUrl() {
		return _networkIconUrl;
	}

	public Location getLocation() {
		return _location;
	}

	public CapabilitiesList getCapabilities() {
		return _capabilities;
	}
}
