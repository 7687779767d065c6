/*
 * Keeps one person's presence document in step with callbacks from the Sametime awareness library,
 * translating status, location and capability events into the generic form and reporting them
 * through the inherited notify methods. The contact table always holds a default contact that
 * carries the person-wide status, location and capabilities. Other contacts are created when a
 * capability event names them, and are dropped when a removal leaves them with no capabilities.
 * Status events go through userStatusChanged, which picks one of three paths: turned online,
 * turned offline or changed. Capability events for a document with no group key are ignored until
 * it has turned online, and static helpers convert status codes and parse semicolon-separated
 * key=value strings.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.NullValueException;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityEvent;
import com.ibm.collaboration.realtime.presence.person.PersonContact;
import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.core.types.STUserStatus;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class extends PersonDocument, adding STPresenceServiceListener callbacks, and implementing the
 * Sametime-specific logic to handle them.
 */
public class STPersonDocument extends PersonDocument implements STPresenceServiceListener {
	private static final Logger _logger = Logger.getLogger(STPersonDocument.class.getName());
	/**
	 * Separately named logger, so capability and online/offline transition messages can be enabled
	 * without the general FINER entry tracing on _logger.
	 */
	private static final Logger capLogger = Logger.getLogger("STPersonDocument.caps");

	/** The contact ID to use to represent the aggregate of non-contacts */
	static final String DEFAULT_CONTACT = "";

	/**
	 * Set only by the watched-user constructor and null after the no-argument one; a null value
	 * together with isOnline false is what makes the capability handlers ignore events.
	 */
	private PresentityKey _groupKey;

	// Keep track of whether or not a user has turned online yet.
	// Many STXxxEvents have been seen for users that are still offline
	// because the user document does not yet exist. One signature is 
	// seeing a sameTimeLogin STLoginEvent for a user who is still offline.
	// Those events are now being supressed using this flag.
	private boolean isOnline;

	// Temporary (until snapshots are fixed) hack: suppress capability events for offline users.
	private boolean ignoreOfflineCaps = true;

	/**
	 * Custom location attributes received while the default contact had no Location; held until
	 * the next locationChanged attaches them to the new Location and resets this to null.
	 */
	private HashMap<String, String> customLocationAttributes = null;
	
	/**
	 * Constructor used when a PersonDocument represents the person that I've logged in as.
	 */
	public STPersonDocument() {
		// The default contact starts offline (toRtcStatus of 0 returns "offline") with no location
		// and empty capabilities, so the first non-offline status takes the turned-online path.
		createDefaultContact();
	}

	/**
	 * Constructor used when a PersonDocument is created as a result of my subscription to one
	 * of my groups.
	 * 
	 * @param mgrGroup SERVICE_MANAGED or SERVICE_GROUP group key
	 */
	public STPersonDocument(STWatchedUser user, PresentityKey mgrGroup, RtcSession session) {
		// The document key is derived from the watched user; the default contact built below takes
		// the user's current status, e.g. a status type of 32 becomes "active", and starts with no
		// location and empty capabilities.
		super(STRtcSession.createPresentityKey(user), session);
		_groupKey = mgrGroup;
		String displayName = user.getDisplayName();
		Location loc = null;
		String status = toRtcStatus(user.getStatus().getStatusType());

		STPersonContact personContact = new STPersonContact(DEFAULT_CONTACT, status, user.getStatus().getStatusDescription(),
				loc, new CapabilitiesList());
		_contacts.put(DEFAULT_CONTACT, personContact);
		_displayName = displayName;
	}

	/**
	 * Returns to the starting state: every contact, with its capabilities and location, is
	 * dropped, and a fresh offline default contact is put back so getDefaultContact keeps working.
	 */
	public void serviceDown() {
		_displayName = "";
		_contacts.clear();
		createDefaultContact();
	}

	private void createDefaultContact() {
		STPersonContact personContact = new STPersonContact(DEFAULT_CONTACT, toRtcStatus((short) 0),
				"", null, new CapabilitiesList());
		_contacts.put(DEFAULT_CONTACT, personContact);
	}

	/**
	 * Every path in this class that clears _contacts or removes an entry either puts the default
	 * contact back or skips it, so a missing default contact is treated as a broken invariant, not
	 * a normal case.
	 */
	private STPersonContact getDefaultContact() {
		STPersonContact contact = (STPersonContact) getContact(DEFAULT_CONTACT);
		if (null == contact) {
			throw new AssertionError();
		}
		return contact;
	}

	/**
	 * Updates arrive through the specific callbacks below; this generic callback is not expected
	 * for this listener and fails at once if called.
	 */
	public void contentChanged(PresenceServicePresentityEvent event) {
		throw new AssertionError("Unreachable code");
	}

	public void userStatusChanged(STWatchedUser watchedUser) {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {_key.getId(), watchedUser.getStatus().getStatusType(), watchedUser.getStatus().getStatusDescription()};
			_logger.entering(STPersonDocument.class.getName(), "userStatusChanged", args);
		}

		// The name is only replaced by a non-empty value that differs, so an event without a
		// display name keeps the known one.
		String displayName = watchedUser.getDisplayName(); // display name is optional
		if (displayName != null && !displayName.equals("") &&
				!displayName.equals(_displayName)) {
			_displayName = displayName;
		}
		String networkIconUrl = watchedUser.getIconUrl(); // may be null

		STUserStatus newStatus = watchedUser.getStatus();
		// A missing status leaves everything but the display name unchanged.
		if (newStatus == null) {
			return;
		}

		String rtcStatus = toRtcStatus(newStatus.getStatusType());
		String statusDesc = newStatus.getStatusDescription();

		// Exactly one path runs: leaving offline is a turn-online, which already sets the new
		// status on every contact, so checkStatusChanged must not run after it; a new offline
		// status takes the turn-offline path; any other status is compared with the current one.
		if (checkTurnedOnline(rtcStatus, statusDesc, networkIconUrl)) {
			return;
		}
		else if (rtcStatus.equals("offline")) {
			handleTurnedOffline(networkIconUrl);
		}
		else {
			checkStatusChanged(rtcStatus, statusDesc, networkIconUrl);
		}
	}

	protected void handleTurnedOffline(String networkIconUrl) {
		_logger.entering(STPersonDocument.class.getName(), "checkTurnedOffline");
		// Does nothing when the default contact is already offline, so repeated offline events
		// raise a single notification.
		STPersonContact defaultContact = getDefaultContact();
		if (!defaultContact.getStatus().equals("offline")) {
			defaultContact.setStatus("offline", "", networkIconUrl);
			defaultContact.setLocation(null);
			defaultContact.setCapabilities(new CapabilitiesList());
			// Only the reset default contact is kept. With isOnline false, capability events for a
			// document with no group key are then ignored until the next turn-online.
			_contacts.clear();
			_contacts.put(DEFAULT_CONTACT, defaultContact);//Since the default contact changed, notifyTurnedOffline
			isOnline = false;
			if (capLogger.isLoggable(Level.FINE)) {
				capLogger.fine("Calling notifyTurnedOffline for [" + _key.getId() + "]");
			}
			notifyTurnedOffline();
		}
	}

	/**
	 * Checks whether the person has turned online since the last status seen.
	 * <p>
	 * If so, resets the status of all contacts and sends the turned online event.
	 * @return true if turned online, false otherwise.
	 */
	protected boolean checkTurnedOnline(String newStatus, String statusDescription, String networkIconUrl) {
		_logger.entering(STPersonDocument.class.getName(), "checkTurnedOnline");

		// Only a change out of offline counts: offline to "away" updates every contact and returns
		// true, while "away" to "busy" returns false and is left to checkStatusChanged.
		if (getDefaultContact().getStatus().equals("offline") &&
				!newStatus.equals("offline")) {
			//need to set all default contact's status as well
			Enumeration contactList = _contacts.elements();

			while (contactList.hasMoreElements()) {
				STPersonContact temp = (STPersonContact) contactList.nextElement();
				temp.setStatus(newStatus, statusDescription, networkIconUrl);
			}
			isOnline = true;
			if (capLogger.isLoggable(Level.FINE)) {
				capLogger.fine("Calling notifyTurnedOnline for [" + _key.getId() + "]");
			}
			notifyTurnedOnline();
			return true;
		}
		return false;
	}

	protected void checkStatusChanged(String newStatus, String statusDescription, String networkIconUrl) {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {_key, newStatus, statusDescription};
			_logger.entering(STPersonDocument.class.getName(), "checkStatusChanged", args);
		}
		PersonContact defaultContact = getDefaultContact();

		boolean isChanged = false;

		// network icon url can be null or empty
		if (networkIconUrl != null && !networkIconUrl.equals(defaultContact.getNetworkIconUrl())) {
			isChanged = true;
		}
		else if (defaultContact.getNetworkIconUrl() != null && !defaultContact.getNetworkIconUrl().equals(networkIconUrl)) {
			isChanged = true;
		}

		// Any difference in status, description or icon URL is copied to every contact, and one
		// status event is raised for the default contact.
		if ((!newStatus.equals(defaultContact.getStatus())) || (!statusDescription.equals(defaultContact.getStatusDescription())) ||
				isChanged == true) {
			Enumeration contactList = _contacts.elements();

			while (contactList.hasMoreElements()) {
				STPersonContact temp = (STPersonContact) contactList.nextElement();
				temp.setStatus(newStatus, statusDescription, networkIconUrl);
			}
			notifyStatusChanged(defaultContact);
		}
	}

	private void contactCapabilityChanged(STPersonContact contact, String key, String value) {
		if (capLogger.isLoggable(Level.FINER)) {
			capLogger.finer("contactCapabilityChanged - capability [" + key + "=" + value + "] received for contact [" + _key.getId() + "::" +
					contact.getContactId() + "]");
		}
		// A capability-changed event is raised even when the value equals the stored one; the only
		// effect of an unchanged value is the extra FINE log line.
		CapabilitiesList mergedCapabilities = contact.getCapabilities();

		// Check if the capability being changed is "Custom"
		if (key.equals("Custom")) {
			// A Custom value is a packed key=value list, so it is expanded into individual
			// capabilities rather than stored under the key Custom.
			handleCustomCapabilityChange(contact, key, value);
			return;
		}

		// used later to log a smarter log message
		String prevValue = mergedCapabilities.getCapabilityByKey(key);
		if (prevValue != null && prevValue.equals(value) && capLogger.isLoggable(Level.FINE)) {
			capLogger.fine("contactCapabilityChanged - sending unchanged cap value " + "for [" + key + "=" + value +
					"] for contact [" + _key.getId() + "::" + contact.getContactId() + "]");
		}

		// CapabilitiesList reports a null value with a checked exception; a null here is treated
		// as a broken assumption about the incoming data.
		try {
			mergedCapabilities.put(key, value);
		}
		catch (NullValueException e) {
			// This is not expected to happen, so treat it as an internal assertion.
			throw new AssertionError("Null capability [" + key + "=" + value + "] received for contact [" + _key.getId() + "::" +
					contact.getContactId() + "]");
		}
		contact.setCapabilities(mergedCapabilities);
		if (capLogger.isLoggable(Level.FINE)) {
			capLogger.fine("calling notifyCapabilityChanged for capability [" + key + "=" + value + "] received for contact [" + _key.getId() +
					"::" + contact.getContactId() + "] this [" + this + "]");
		}
		notifyCapabilityChanged(contact, key, value);
	}

	private void contactCapabilityRemoved(String key, STPersonContact contact) {
		CapabilitiesList mergedCapabilities = contact.getCapabilities();

		if (key.equals("Custom")) {
			handleCustomCapabilityRemoval(contact, key);
		}
		else {
			mergedCapabilities.remove(key);
			// A non-default contact exists only to carry capabilities, so once its last one is
			// removed the contact itself is dropped and a contact-removed event replaces the
			// capability-removed one; the default contact always stays, even with an empty list.
			if (!DEFAULT_CONTACT.equals(contact.getContactId()) && mergedCapabilities.getKeys().isEmpty()) {
				_contacts.remove(contact.getContactId());
				notifyContactRemoved(contact);
			}
			else {
				contact.setCapabilities(mergedCapabilities);
				notifyCapabilityRemoved(contact, key);
			}
		}
	}

	/**
	 * This method will perform the following functions:
	 * 		1. Create the new contact
	 * 		2. Do the following:
	 * 				a) if Custom capability, set the custom capabilities
	 * 				b) notify contact added
	 */
	private void contactAdded(String contactId, String key, String value) {
		CapabilitiesList updatedMergedCapabilities = new CapabilitiesList();
		HashMap<String, String> mapCustomCap = null;
		try {
			// A Custom value is split into its pairs, e.g. "mode=x;lang=en" becomes capabilities
			// mode and lang, and the parsed map is also kept as the contact's custom capabilities
			// so a later change or removal knows which keys came from it.
			if (key.equals("Custom")) {
				mapCustomCap = parseCustomCapabilityString(value);
				for (String customKey : mapCustomCap.keySet()) {
					updatedMergedCapabilities.put(customKey, mapCustomCap.get(customKey));
				}
			}
			else {
				updatedMergedCapabilities.put(key, value);
			}
		}
		catch (NullValueException e) {
			throw new AssertionError();
		}
		PersonContact defaultContact = getDefaultContact();
		// The new contact copies the default contact's status, description and location, so it
		// matches the person-wide state when it appears.
		STPersonContact personContact = new STPersonContact(contactId, defaultContact.getStatus(), defaultContact.getStatusDescription(),
				defaultContact.getLocation(), updatedMergedCapabilities);
		if (mapCustomCap != null) {
			personContact.setCustomCapabilities(mapCustomCap);
		}
		_contacts.put(contactId, personContact);
		notifyContactAdded(personContact);
	}

	public void contactsCapabilityChanged(String capKey, Hashtable<String, String> contactIdToValue, PresentityKey docKey,
			String documentId) {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {_key, capKey, contactIdToValue.size(), docKey.getId(), documentId};
			_logger.entering(STPersonDocument.class.getName(), "capabilityChanged", args);
		}

		// Events are dropped only for a document with no group key that has not turned online
		// while ignoreOfflineCaps is set; documents with a group key are always processed.
		if (null == _groupKey && !isOnline && ignoreOfflineCaps) {
			if (capLogger.isLoggable(Level.INFO)) {
				capLogger.info("Ignoring contactsCapabilityChanged event for cap [" + capKey + "] for [" + this + "]");
			}
			return;
		}

		if (capLogger.isLoggable(Level.FINE)) {
			capLogger.fine("Handling contactsCapabilityChanged event for cap [" + capKey + "] for [" + this + "]");
		}

		if (capKey.equals("CustomLocation")) {
			// The person has one location, so the attributes of every entry are read into it; an
			// empty table (the capability removed) clears them.
			String value = "";
			// The trailing semicolon is harmless because split drops trailing empty strings; if
			// two entries carry the same attribute, the one iterated later wins in the parsed map.
			for (String contactValue : contactIdToValue.values()) {
				value += contactValue + ";";
			}
			handleCustomLocationAttributes(capKey, value);
			return;
		}

		/*
		 * Collect the contacts that currently have this capability; those that are
		 * no longer in the received table get the capability removed.
		 */
		Vector<STPersonContact> contacts_with_capability_to_be_removed = new Vector<STPersonContact>();
		// Candidates are gathered here and processed in a second loop, so that
		// contactCapabilityRemoved, which can remove entries from _contacts, does not run while
		// _contacts is being enumerated. For Custom, a contact counts as having the capability
		// when its custom map is non-empty, since the parsed keys, not Custom, are stored in its
		// list.
		Enumeration existingContactIdList = _contacts.elements();

		while (existingContactIdList.hasMoreElements()) {
			STPersonContact contact = (STPersonContact) existingContactIdList.nextElement();
			if (capKey.equals("Custom")) {
				if ((contact.getCustomCapabilities() != null) && !(contact.getCustomCapabilities().isEmpty())) {
					contacts_with_capability_to_be_removed.add(contact);
				}
			}
			else if (contact.getCapabilities().exists(capKey)) {
				contacts_with_capability_to_be_removed.add(contact);
			}
		}
		Enumeration<STPersonContact> contacts = contacts_with_capability_to_be_removed.elements();
		while (contacts.hasMoreElements()) {
			STPersonContact contactToBeRemoved = contacts.nextElement();
			String contactId = contactToBeRemoved.getContactId();
			// The default contact is skipped; every other contact missing from the received
			// table has this capability removed.
			if (contactId.equals(DEFAULT_CONTACT)) {
				continue;
			}
			if (!contactIdToValue.containsKey(contactId)) {
				contactCapabilityRemoved(capKey, contactToBeRemoved);
			}
		}

		// Removals have already run, so a contact that lost its last capability is gone by now.
		// With contacts A and B holding the capability and a table of {B, C}: A loses it, B is
		// updated and C is added. The default contact is updated if its ID is in the table.
		Enumeration keys = contactIdToValue.keys();
		while (keys.hasMoreElements()) {
			String contactId = (String) keys.nextElement();
			String value = contactIdToValue.get(contactId);
			if (!_contacts.containsKey(contactId)) {
				contactAdded(contactId, capKey, value);
			}
			else {
				contactCapabilityChanged((STPersonContact) getContact(contactId), capKey, value);
			}
		}
	}

	public void userCapabilityChanged(String key, String value, PresentityKey docKey, String documentId) {
		// The same offline gate as contactsCapabilityChanged; the value goes to the default
		// contact, except CustomLocation, which goes to the location attributes instead of the
		// capability list.
		if (null == _groupKey && !isOnline && ignoreOfflineCaps) {
			if (capLogger.isLoggable(Level.INFO)) {
				capLogger.info("Ignoring userCapabilityChanged event for cap [" + key + "] for [" + this + "]");
			}
			return;
		}

		if (capLogger.isLoggable(Level.FINE)) {
			capLogger.fine("Handling userCapabilityChanged event for cap [" + key + "] for [" + this + "]");
		}

		STPersonContact defaultContact = getDefaultContact();
		if (key.equals("CustomLocation")) {
			handleCustomLocationAttributes(key, value);
			return;
		}

		contactCapabilityChanged(defaultContact, key, value);
	}

	public void userCapabilityRemoved(String key, PresentityKey docKey, String documentId) {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {key, docKey.getId(), documentId};
			_logger.entering(STPersonDocument.class.getName(), "userCapabilityRemoved", args);
		}
		// There is no offline gate here, and the default contact is never dropped, so a removal
		// always ends in capability-removed events for the default contact, one per custom key for
		// Custom.
		STPersonContact defaultContact = getDefaultContact();
		if (key.equals("Custom")) {
			handleCustomCapabilityRemoval(defaultContact, key);
		}
		else {
			CapabilitiesList mergedCapabilities = defaultContact.getCapabilities();
			mergedCapabilities.remove(key);
			defaultContact.setCapabilities(mergedCapabilities);
			notifyCapabilityRemoved(defaultContact, key);
		}
	}

	public void userAttributeChanged(int docType, String layerLinkId, PresentityKey docKey, String documentId) {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {new Integer(docType), layerLinkId, docKey.getId(), documentId};
			_logger.entering(STPersonDocument.class.getName(), "userAttributeChanged", args);
		}
		// Attribute changes are not stored in this document; they are only passed on as events
		// with the document type and link ID.
		notifyAttributeChanged(docType, layerLinkId);
	}

	public void userAttributeRemoved(int docType, PresentityKey docKey, String documentId) {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {new Integer(docType), docKey.getId(), documentId};
			_logger.entering(STPersonDocument.class.getName(), "userAttributeRemoved", args);
		}
		notifyAttributeRemoved(docType);
	}


	private void handleCustomLocationAttributes(String key, String value) {
		STPersonContact defaultContact = getDefaultContact();
		Location location = defaultContact.getLocation();
		HashMap<String, String> customAttributes = parseCustomCapabilityString(value);
		// With a current Location the attributes are applied and a location event is raised at
		// once; otherwise they wait in customLocationAttributes for the next locationChanged. An
		// empty value parses to an empty map, which clears the attributes of a current Location.
		if (location != null) {
			location.setCustomAttributes(customAttributes);
			notifyLocationChanged(defaultContact);
		}
		else {
			customLocationAttributes = customAttributes;
		}
	}

	/*
	 * The following caps are custom (not standard)
	 */
	private void handleCustomCapabilityChange(STPersonContact contact, String key, String value) {
		CapabilitiesList mergedCapabilities = contact.getCapabilities();
		// The contact's custom map is replaced before the loops, and events are raised per key:
		// old {a=1, b=2} and new "a=1;c=3" give no event for a, a change event for c and a removal
		// event for b.
		HashMap<String, String> mapNewCustomCap = parseCustomCapabilityString(value);
		HashMap<String, String> existingCustomCaps = contact.getCustomCapabilities();
		contact.setCustomCapabilities(mapNewCustomCap);
		for (String customKey : mapNewCustomCap.keySet()) {
			String customValue = mapNewCustomCap.get(customKey);
			try {
				if (mergedCapabilities.exists(customKey)) {
					if (!mergedCapabilities.getCapabilityByKey(customKey).equals(customValue)) {
						mergedCapabilities.put(customKey, customValue);
						contact.setCapabilities(mergedCapabilities);
						notifyCapabilityChanged(contact, customKey, customValue);
					}
				}
				else {
					mergedCapabilities.put(customKey, customValue);
					contact.setCapabilities(mergedCapabilities);
					notifyCapabilityChanged(contact, customKey, customValue);
				}
			}
			catch (NullValueException e) {
				e.printStackTrace();
			}
		}
		// Keys in the old custom map but not in the new one are removed; as in
		// contactCapabilityRemoved, a non-default contact left with no capabilities is dropped
		// rather than kept with an empty list.
		if (existingCustomCaps != null) {
			Set<String> existingCustomCaps_keys = existingCustomCaps.keySet();
			existingCustomCaps_keys.removeAll(mapNewCustomCap.keySet());
			for (String customKey : existingCustomCaps_keys) {
				if (mergedCapabilities.exists(customKey)) {
					mergedCapabilities.remove(customKey);
				}
				if (!DEFAULT_CONTACT.equals(contact.getContactId()) && mergedCapabilities.getKeys().isEmpty()) {
					_contacts.remove(contact.getContactId());
					notifyContactRemoved(contact);
				}
				else {
					contact.setCapabilities(mergedCapabilities);
					notifyCapabilityRemoved(contact, customKey);
				}
			}
		}
	}

	private void handleCustomCapabilityRemoval(STPersonContact contact, String key) {
		HashMap<String, String> customCaps = contact.getCustomCapabilities();
		CapabilitiesList mergedCapabilities = contact.getCapabilities();
		// The map is cloned before it is cleared because the loop below still needs the old keys
		// after the contact's custom map has been emptied.
		HashMap<String, String> clonedMap = (HashMap<String, String>) customCaps.clone();
		customCaps.clear();
		contact.setCustomCapabilities(customCaps);
		for (String customKey : clonedMap.keySet()) {
			if (mergedCapabilities.exists(customKey)) {
				mergedCapabilities.remove(customKey);
			}
			if (!DEFAULT_CONTACT.equals(contact.getContactId()) && mergedCapabilities.getKeys().isEmpty()) {
				_contacts.remove(contact.getContactId());
				notifyContactRemoved(contact);
			}
			else {
				contact.setCapabilities(mergedCapabilities);
				notifyCapabilityRemoved(contact, customKey);
			}
		}
	}

	/**
	 * This method is responsible for parsing the custom capability string into a HashMap object.
	 * A sample custom capability string would appear as follows:
	 * 
	 * [attribute1=value1;attribute2=value2;attribute3=value3]
	 */
	static HashMap<String, String> parseCustomCapabilityString(final String customCapabilityString) {

		HashMap<String, String> mapCustomCapabilitiesReturn = new HashMap<String, String>();
		// Pairs are split on ";" and each pair on "="; only pairs with exactly two parts are kept,
		// so "a=1;b;c=2=3;d=4" gives {a=1, d=4}. An empty string yields an empty map, a trailing
		// ";" adds nothing, and a repeated key keeps its last value.
		String[] attributeValuePairs = customCapabilityString.split(";");

		for (int index = 0; index < attributeValuePairs.length; index++) {
			try {

				String[] keyValueArray = attributeValuePairs[index].split("=");

				if (keyValueArray.length == 2) {
					mapCustomCapabilitiesReturn.put(keyValueArray[0], keyValueArray[1]);
				}

			}
			catch (ArrayIndexOutOfBoundsException e) {
				System.out.println(attributeValuePairs[index]);
				e.printStackTrace();
			}
			
		}
		return mapCustomCapabilitiesReturn;

	}

	/**
	 * Maps a numeric status type to the status string used in this class; -32768 and 0 both become
	 * "offline", and any unlisted code comes back as its decimal text, e.g. 200 becomes "200".
	 */
	public static String toRtcStatus(short sametimeStatus) {
		switch (sametimeStatus) {
			case -32768:
				return "offline";
			case 0:
				return "offline";
			case 8:
				return "inMeeting";
			case 32:
				return "active";
			case 64:
				return "idle";
			case 96:
				return "away";
			case 128:
				return "busy";
			case 520:
				return "mobile meeting";
			case 544:
				return "mobile active";
			case 608:
				return "mobile away";
			case 640:
				return "mobile busy";
			default:
				/*
				 * Put this value into the caps list unparsed - the client is
				 * free to do something with it.
				 */
				return new Integer(sametimeStatus).toString();
		}
	}

	/**
	 * Reverse of toRtcStatus for the named strings; "offline" always gives 0, so -32768 does not
	 * survive a round trip. A numeric string such as "200" gives 200, a value outside the short
	 * range wraps (70000 becomes 4464), and any other text gives 0.
	 */
	public static short toSametimeStatus(String rtcStatus) {
		if (rtcStatus.equals("offline")) {
			return 0;
		}
		if (rtcStatus.equals("active")) {
			return 32;
		}
		if (rtcStatus.equals("away")) {
			return 96;
		}
		if (rtcStatus.equals("busy")) {
			return 128;
		}
		if (rtcStatus.equals("idle")) {
			return 64;
		}
		if (rtcStatus.equals("inMeeting")) {
			return 8;
		}
		if (rtcStatus.equals("mobile active")) {
			return 544;
		}
		if (rtcStatus.equals("mobile away")) {
			return 608;
		}
		if (rtcStatus.equals("mobile busy")) {
			return 640;
		}
		if (rtcStatus.equals("mobile meeting")) {
			return 520;
		}
		// Unknown status: try it as a numeric Sametime status
		try {
			return (short) Integer.parseInt(rtcStatus);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	public void locationChanged(com.lotus.sametime.location.Location locationData) {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {_key.getId()};
			_logger.entering(STPersonDocument.class.getName(), "locationChanged", args);
		}

		// A null location is ignored rather than treated as a removal; removal arrives through
		// locationRemoved.
		if (locationData == null) {
			return;
		}

		// Translate STLocation to RTC Location.
		Location pLocation = new Location();

		pLocation.setCallMe(locationData.getCallMe());
		pLocation.setCity(locationData.getCity());
		pLocation.setCountryName(locationData.getCountryName());
		pLocation.setState(locationData.getState());
		pLocation.setPhoneNumber(locationData.getPhoneNumber());
		pLocation.setUserDefinedLocationName(locationData.getUserDefinedLocationName());
		pLocation.setPostalCode(locationData.getZipCode());
		pLocation.setTimeZoneId(locationData.getTimeZoneId());
		pLocation.setActualTimeZoneId(locationData.getActualTimeZoneId());
		// Pending attributes from handleCustomLocationAttributes are attached to this new Location
		// and consumed, so they apply once; an empty pending map is left in place and not applied.
		if (customLocationAttributes != null && !customLocationAttributes.isEmpty()) {
			pLocation.setCustomAttributes(customLocationAttributes);
			customLocationAttributes = null;
		}

		STPersonContact defaultContact = getDefaultContact();
		Location currentLocationData = defaultContact.getLocation();
		// All contacts get the same Location instance. The event is raised only when there was no
		// Location before or when equals reports a difference from the current one.
		if (currentLocationData == null || !pLocation.equals(currentLocationData)) {
			Enumeration contactList = _contacts.elements();
			// set it for all Contacts.
			while (contactList.hasMoreElements()) {
				STPersonContact temp = (STPersonContact) contactList.nextElement();
				temp.setLocation(pLocation);
			}
			notifyLocationChanged(defaultContact);
		}
	}

	public void locationRemoved(com.lotus.sametime.location.Location locationData) {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {_key.getId()};
			_logger.entering(STPersonDocument.class.getName(), "locationRemoved", args);
		}

		STPersonContact defaultContact = getDefaultContact();
		// Only the default contact is checked, because every location path sets all contacts
		// together; a removal when no location is set raises no event.
		if (defaultContact.getLocation() != null) {
			Enumeration contactList = _contacts.elements();
			while (contactList.hasMoreElements()) {
				STPersonContact temp = (STPersonContact) contactList.nextElement();
				temp.setLocation(null);
			}
			notifyLocationRemoved(defaultContact);
		}
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		// Used in the capability log lines; the group key is shown only when the document key is
		// also set.
		sb.append("STPersonDocument@" + this.hashCode());
		if (null != _key) {
			sb.append(" key=");
			sb.append(_key.getId());
			if (null != _groupKey) {
				sb.append(" groupKey=");
				sb.append(_groupKey.getId());
			}
		}
		return sb.toString();
	}
}
