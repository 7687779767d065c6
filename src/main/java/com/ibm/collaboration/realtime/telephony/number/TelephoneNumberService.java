package com.ibm.collaboration.realtime.telephony.number;

/**
 * The dialling rules that the telephone numbers of this client follow: the characters that
 * separate an extension from its number and the national and international dialling prefixes,
 * each a string of the preference store (set by the telephony UI at start).
 */
public class TelephoneNumberService {

	/**
	 * Each starts empty until the UI sets it; the setters store values as given.
	 */
	private String extensionDelimiters = ""; //$NON-NLS-1$
	private String nationalPrefixes = ""; //$NON-NLS-1$
	private String internationalPrefixes = ""; //$NON-NLS-1$

	public void setExtensionDelimiters(String extensionDelimiters) {
		this.extensionDelimiters = extensionDelimiters;
	}

	public void setNationalPrefixes(String nationalPrefixes) {
		this.nationalPrefixes = nationalPrefixes;
	}

	public void setInternationalPrefixes(String internationalPrefixes) {
		this.internationalPrefixes = internationalPrefixes;
	}
}
