/*
 * Holds a person's presence details and lets code in this package update status, location and
 * capabilities in place, alongside a separate map of custom capabilities. The setters are
 * package-private, so outside code can only read a contact.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.presence.person.PersonContact;

import java.util.HashMap;

/**
 * The STPersonContact class manages a Person contact and is extended
 * from the PersonContact class.
 * 
 */

public class STPersonContact extends PersonContact {
	
	/**
	 * Stays null until setCustomCapabilities is called; the map is kept by reference, so changes
	 * the caller makes afterwards show through the getter.
	 */
	private HashMap<String,String> customCaps = null;
	
	////////////////////////////// constructor ///////////////////////////////////	
	
	STPersonContact(String status,
				   String statusDescription,
				   String networkIconUrl, 
			  	   Location l, 
			  	   CapabilitiesList caps) {
		super(status, statusDescription, networkIconUrl, l, caps);
	}

	////////////////////////////// methods ///////////////////////////////////////	
	
	void setStatus(String status, 
				   String statusDescription,
				   String networkIconUrl) {
		// The three status fields are replaced together, so a caller changing one must pass the
		// current values of the other two.
		_status = status;
		_statusDescription = statusDescription;
		_networkIconUrl = networkIconUrl;
	}
	
	void setLocation(Location location) {
		_location = location;
	}
	
	void setCapabilities(CapabilitiesList capabilities) {
		_capabilities = capabilities;
	}
	
	void setCustomCapabilities(HashMap<String,String> customCaps) {
	    this.customCaps = customCaps;
	}
	
	HashMap<String,String> getCustomCapabilities() {
	    return customCaps;
	} 
}
