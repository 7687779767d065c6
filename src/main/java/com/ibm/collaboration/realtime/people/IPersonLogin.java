package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.CapabilitiesList;

/**
 * One login of a person (a person may be logged in from several clients).
 */
public interface IPersonLogin {

	String getLoginId();

	/**
	 * What this one login supports; other logins of the person may differ.
	 */
	CapabilitiesList getCapabilities();
}
