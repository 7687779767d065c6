package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.graphics.Image;

/**
 * A person of a community: the client's view of a contact, with presence and directory data.
 * Status values: 0 offline, 1 active, 2 away, 3 do not disturb, 4 idle, 5 in a meeting.
 */
public interface Person extends LiveName {

	/** property names fired to property change listeners */
	String PROP_STATUS = "status", PROP_STATUS_MESSAGE = "statusText", PROP_DISPLAY_NAME = "displayName"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Unique across communities: PersonImpl builds it from the community id and the contact id, so
	 * one contact in two communities gives two persons.
	 */
	String getId();

	String getContactId();

	String getCommunityId();

	String getName();

	String getDisplayName();

	void setDisplayName(String displayName);

	/**
	 * One of the status values in the type comment; PersonImpl shows any value outside 0 to 5 with
	 * the offline image.
	 */
	int getStatus();

	String getStatusMessage();

	Image getStatusImage();

	DirectoryInfo getDirectoryInfo();

	Location getLocationInfo();

	boolean isExternal();

	/** Asks the community again for the person's status. */
	void refreshStatus();

	/**
	 * Events carry the PROP_ names above as property names; PersonImpl also fires directory keys
	 * under their own names.
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
