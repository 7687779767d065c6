/*
 * Holds localized directory field labels, which NLS fills from the messages bundle when the class
 * is first loaded.
 */
package com.ibm.collaboration.realtime.directory.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Directory Messages
 * 
 */
public class Messages extends NLS {
	/**
	 * Bundle base name; keys there are matched to the public field names below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.directory.strings.messages"; //$NON-NLS-1$

	public static String email;
	public static String telephone;
	public static String address;
	public static String location;
	public static String name;
	public static String lastname;
	public static String title;
	public static String company;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
