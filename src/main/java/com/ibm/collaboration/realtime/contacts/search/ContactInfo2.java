/*
 * Adds a description string to the contact information interface.
 */
package com.ibm.collaboration.realtime.contacts.search;

public interface ContactInfo2 extends ContactInfo {
	String getDescription();
}
