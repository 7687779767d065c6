/*
 * Orders contacts by member name using one shared comparator instance.
 */
package com.ibm.collaboration.realtime.directory;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;

import java.util.Comparator;

public class ContactInfoComparator implements Comparator<ContactInfo> {
	
	private static ContactInfoComparator comparator = new ContactInfoComparator();
	
	public static ContactInfoComparator getInstance() {
		return comparator;
	}
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(ContactInfo contact1, ContactInfo contact2) {
		// Case-sensitive String.compareTo, so "Zed" sorts before "anna"; a null contact or name
		// throws NullPointerException.
		return contact1.getName().compareTo(contact2.getName());
	}

}
