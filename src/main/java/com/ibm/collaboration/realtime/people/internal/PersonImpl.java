/*
 * Holds one person of one community, known by a community id and a contact id that never change
 * after construction. Display name, status and status text change only through setters that report
 * each change to the property change listeners; directory info, location and the external flag are
 * set without any event. Logins and the free data map are guarded by the object's lock, and
 * capabilities are rebuilt from the current logins on every query.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.NullValueException;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.IPersonLogin;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * A person as the people service keeps it. Changes of status, status message and display name go
 * to the property change listeners.
 */
public class PersonImpl implements PersonInternal {

	/** prefix of the contact ids that are telephone numbers */
	private static final String TEL = "tel:"; //$NON-NLS-1$

	/** status images by status value */
	private static final String[] STATUS_IMAGES = { ImageCache.IMAGE_ST_LOGO_OFFLINE, ImageCache.IMAGE_ST_LOGO_ACTIVE,
			ImageCache.IMAGE_ST_LOGO_AWAY, ImageCache.IMAGE_ST_LOGO_DND, ImageCache.IMAGE_ST_LOGO_AWAY,
			ImageCache.IMAGE_ST_LOGO_IN_MTG };

	private final String contactId;

	private final String communityId;

	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	private final Map<String, Object> data = new HashMap<String, Object>();

	private final List<IPersonLogin> logins = new ArrayList<IPersonLogin>();

	private String displayName;

	private int status;

	private String statusMessage;

	private DirectoryInfo directoryInfo;

	private Location location = new Location(); // a person whose location is not known has an empty one

	private boolean external;

	/**
	 * Either id may be null or empty; a null or empty contact id makes the person anonymous.
	 */
	public PersonImpl(String contactId, String communityId) {
		this.contactId = contactId;
		this.communityId = communityId;
	}

	/**
	 * @return the id of a person: community id and contact id
	 */
	public static String makeId(String contactId, String communityId) {
		// Puts the community id before the contact id, joined by a double colon: community c1 and
		// contact jdoe give c1::jdoe, and a null community gives null::jdoe. LiveNameServiceImpl
		// builds this same id to look persons up.
		return communityId + "::" + contactId; //$NON-NLS-1$
	}

	public String getId() {
		return makeId(contactId, communityId);
	}

	public String getContactId() {
		return contactId;
	}

	public String getCommunityId() {
		return communityId;
	}

	public String getName() {
		return contactId;
	}

	public String getDisplayName() {
		// Falls back to the contact id until a display name is set, so setting null brings the
		// fallback back.
		return displayName != null ? displayName : contactId;
	}

	public void setDisplayName(String displayName) {
		String old = this.displayName;
		this.displayName = displayName;
		// PropertyChangeSupport sends no event when the old and new values are equal, so setting
		// the same name again is silent.
		changes.firePropertyChange(PROP_DISPLAY_NAME, old, displayName);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		int old = this.status;
		this.status = status;
		// The ints are boxed; as with the name, an unchanged status fires nothing.
		changes.firePropertyChange(PROP_STATUS, old, status);
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public String getStatusText() {
		return statusMessage;
	}

	public void setStatusText(String statusText) {
		String old = statusMessage;
		statusMessage = statusText;
		changes.firePropertyChange(PROP_STATUS_MESSAGE, old, statusText);
	}

	public Image getStatusImage() {
		// Status values 0 to 5 index the image table directly; any other value, e.g. 7 or -1,
		// falls back to the first entry.
		return ImageCache.getImage(STATUS_IMAGES[status >= 0 && status < STATUS_IMAGES.length ? status : 0]);
	}

	public void refreshStatus() {
		// Without a people service there is nothing to ask, so the call does nothing.
		PeopleServiceInternal service = PeopleUtil.getPeopleService();
		if (service != null) {
			service.refreshWatch(this);
		}
	}

	/** Tells the listeners that a directory value of the person changed. */
	void fireDirectoryChange(String key, Object old, Object value) {
		// The directory key serves as the property name, so listeners tell directory changes apart
		// by key.
		changes.firePropertyChange(key, old, value);
	}

	public DirectoryInfo getDirectoryInfo() {
		return directoryInfo;
	}

	public void setDirectoryInfo(DirectoryInfo info) {
		directoryInfo = info;
	}

	public Location getLocationInfo() {
		return location;
	}

	public void setLocationInfo(Location location) {
		this.location = location;
	}

	public boolean isExternal() {
		return external;
	}

	public void setIsExternal(boolean external) {
		this.external = external;
	}

	public boolean isAnonymous() {
		return contactId == null || contactId.length() == 0;
	}

	public boolean isTelephoneNumber() {
		// The contact id is taken as a number when it has the tel: prefix, or when it holds only
		// digits, spaces, brackets, dots, slashes and hyphens after an optional plus. For example,
		// +1 (23) 45-67 matches and jdoe does not.
		return contactId != null && (contactId.startsWith(TEL) || contactId.matches("\\+?[0-9 ()./-]+")); //$NON-NLS-1$
	}

	public synchronized IPersonLogin[] getPersonLogins() {
		// Returns a new array, so callers can iterate it while setPersonLogins replaces the list.
		return logins.toArray(new IPersonLogin[logins.size()]);
	}

	/**
	 * Set the person's logins as the community reports them.
	 */
	public synchronized void setPersonLogins(List<IPersonLogin> newLogins) {
		// Replaces the whole list under the lock; newLogins must not be null.
		logins.clear();
		logins.addAll(newLogins);
	}

	/**
	 * @return the capabilities of all logins together (a later login's value wins)
	 */
	public synchronized CapabilitiesList getCapabilitiesList() {
		// Builds a fresh list on each call from every login that has capabilities, so
		// isCapabilitySupported and getCapablityValue each rebuild it.
		CapabilitiesList all = new CapabilitiesList();
		for (IPersonLogin login : logins) {
			if (login.getCapabilities() != null) {
				for (Map.Entry<String, String> e : login.getCapabilities().getCapabilities().entrySet()) {
					try {
						all.put(e.getKey(), e.getValue());
					} catch (NullValueException ex) {
						// a list holds no null values
					}
				}
			}
		}
		return all;
	}

	public boolean isCapabilitySupported(String capability) {
		return getCapabilitiesList().exists(capability);
	}

	public String getCapablityValue(String capability) {
		return getCapabilitiesList().getCapabilityByKey(capability);
	}

	public synchronized Object getData(String key) {
		return data.get(key);
	}

	public synchronized void setData(String key, Object value) {
		data.put(key, value);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}

	public PropertyChangeListener[] getPropertyChangeListeners() {
		return changes.getPropertyChangeListeners();
	}

	public String toString() {
		return getId();
	}
}
