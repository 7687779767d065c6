package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.people.PersonInternal;

/**
 * This class keeps the correlation between a person and an error message if
 * applicable
 * 
 */

public class NwayPersonStatus {

	/**
	 * The person matched with a message; the message may be null when there is no error.
	 */
	public PersonInternal person = null;
	public String errorMessage = null;

	public NwayPersonStatus(PersonInternal p, String aMessage) {
		person = p;
		errorMessage = aMessage;
	}
}
