package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

/**
 * The people service's side of a person: its logins, capabilities, data and the setters the
 * service uses as presence and directory data arrive.
 */
public interface PersonInternal extends Person {

	IPersonLogin[] getPersonLogins();

	CapabilitiesList getCapabilitiesList();

	/**
	 * In PersonImpl this looks at the capabilities of all logins merged together.
	 */
	boolean isCapabilitySupported(String capability);

	String getCapablityValue(String capability);

	Object getData(String key);

	void setData(String key, Object value);

	void setDirectoryInfo(DirectoryInfo info);

	void setStatus(int status);

	void setStatusText(String statusText);

	boolean isAnonymous();

	/**
	 * True for contact ids starting with "tel:" or made only of digits and phone punctuation; such
	 * persons are never watched for presence.
	 */
	boolean isTelephoneNumber();
}
