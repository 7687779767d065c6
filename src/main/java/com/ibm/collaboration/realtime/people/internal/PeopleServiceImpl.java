/*
 * Caches one PersonImpl per contact and community, and keeps a presence handle for each person
 * whose community has a session; the handle's changes copy name, logins and status into the
 * person. The persons and handles maps are guarded by this object's lock, while listener callbacks
 * and session calls run outside it. The first getPerson call registers the service as a community
 * listener, so later login and logout events watch persons again or mark them offline. Directory
 * lookups and photo downloads run asynchronously and report back through PersonEvents or directory
 * change events.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceUtil;
import com.ibm.collaboration.realtime.contacts.search.UserInfoLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.UserLookupListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.IPersonLogin;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityEvent;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityListener;
import com.ibm.collaboration.realtime.presence.person.PersonContact;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The people service: keeps a person per contact and community, watches the presence of each through
 * its community's session while the community is logged in, and tells the person listeners of the
 * changes.
 */
public class PeopleServiceImpl implements PeopleServiceInternal, CommunityListener {

	private static final Logger logger = Logger.getLogger(PeopleServiceImpl.class.getName());

	/**
	 * Keyed by PersonImpl.makeId(contactId, communityId), in the order persons were first asked
	 * for.
	 */
	private final Map<String, PersonImpl> persons = new LinkedHashMap<String, PersonImpl>();

	/** the presence handle of each watched person, by person id */
	private final Map<String, com.ibm.collaboration.realtime.presence.person.Person> watched = new LinkedHashMap<String, com.ibm.collaboration.realtime.presence.person.Person>();

	/**
	 * Copy-on-write lets fire iterate without a lock while listeners are added or removed.
	 */
	private final List<PersonListener> listeners = new CopyOnWriteArrayList<PersonListener>();

	/**
	 * Set once under this object's lock; see listenToCommunities.
	 */
	private boolean listening;

	public Person getPerson(String contactId, String communityId, boolean orDefaultCommunity) {
		// Delegates to PeopleUtil; this cache is not consulted directly.
		return PeopleUtil.getPerson(contactId, communityId, orDefaultCommunity);
	}

	public void createConversation(Person person) {
		DirectoryInfo info = person.getDirectoryInfo(); // a person the directory found (a web page's chat) takes the name it gives
		// Only a person whose display name is still its contact id, meaning no real name is known,
		// takes the directory's name.
		if (info != null && info.get(DirectoryInfo.NAME) != null && person.getContactId().equals(person.getDisplayName())) {
			person.setDisplayName(info.get(DirectoryInfo.NAME).toString());
		}
		MessageEvent event = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
		event.setProperty("partnerID", person.getContactId()); //$NON-NLS-1$
		event.setProperty("connectionUID", person.getCommunityId()); //$NON-NLS-1$
		event.setProperty("partnerUID", person.getId()); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	public void startNway(PersonInternal[] invitees, String topic) {
		// Nothing is posted for a null or empty invitee array.
		if (invitees == null || invitees.length == 0) {
			return;
		}
		String[] ids = new String[invitees.length];
		for (int i = 0; i < invitees.length; i++) {
			ids[i] = invitees[i].getContactId();
		}
		MessageEvent event = new MessageEvent(MessageEventConstants.ManyToManyCreate);
		// The first invitee's community is used for the whole invite list.
		event.setProperty("connectionUID", invitees[0].getCommunityId()); //$NON-NLS-1$
		event.setProperty("displayName", topic); //$NON-NLS-1$
		// Each call asks for a new place.
		event.setProperty("placeID", MessageProcessor.generateUniqueID()); //$NON-NLS-1$
		event.setProperty("inviteList", ids); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	public void requestImageDownload(final Person person) {
		final DirectoryInfo info = person.getDirectoryInfo();
		final Object url = info == null ? null : info.get(DirectoryInfo.IMAGE_PATH);
		// Only a PersonImpl with an image path beginning with "http" (which also covers https) is
		// downloaded.
		if (!(person instanceof PersonImpl) || url == null || !url.toString().startsWith("http")) { //$NON-NLS-1$
			return;
		}
		Job job = new Job("photo " + person.getId()) { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try (InputStream in = new URL(url.toString()).openStream()) {
					Path file = Files.createTempFile("photo", ".img"); //$NON-NLS-1$ //$NON-NLS-2$
					Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
					// The path is replaced by the local file, so a later call finds a non-http
					// path and returns at the check above; the change event carries the old URL
					// and the new path.
					info.put(DirectoryInfo.IMAGE_PATH, file.toString());
					((PersonImpl) person).fireDirectoryChange(DirectoryInfo.IMAGE_PATH, url, file.toString());
				} catch (IOException e) {
					// On an I/O failure the entry keeps its URL; the job reports OK either way.
					logger.log(Level.FINE, "Photo of " + person.getId() + " not loaded", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	public PersonInternal getPerson(String contactId, String communityId) {
		// An unknown community yields null and caches nothing.
		if (CommunityUtil.getCommunity(communityId) == null) {
			return null;
		}
		listenToCommunities();
		PersonImpl person;
		// The check and the insert share one lock, so two threads never create two persons for one
		// id; watch runs after the lock is released.
		synchronized (this) {
			String id = PersonImpl.makeId(contactId, communityId);
			person = persons.get(id);
			if (person != null) {
				return person;
			}
			person = new PersonImpl(contactId, communityId);
			persons.put(id, person);
		}
		// Only a newly created person is watched here; a cached one is returned as it is.
		watch(person);
		return person;
	}

	public synchronized Person getPersonById(String id) {
		return persons.get(id);
	}

	public synchronized PersonInternal[] getPersons() {
		return persons.values().toArray(new PersonInternal[persons.size()]);
	}

	public synchronized PersonInternal[] getPersonsByCommunity(String communityId) {
		List<PersonInternal> result = new ArrayList<PersonInternal>();
		for (PersonImpl p : persons.values()) {
			// A null communityId matches no one and gives an empty array.
			if (p.getCommunityId().equals(communityId)) {
				result.add(p);
			}
		}
		return result.toArray(new PersonInternal[result.size()]);
	}

	private void listenToCommunities() {
		synchronized (this) {
			// The flag is set before the manager is looked up, so when no manager exists, later
			// calls do not try to add the listener again.
			if (listening) {
				return;
			}
			listening = true;
		}
		CommunityServiceInternal mgr = CommunityUtil.getCommunityMgr();
		if (mgr != null) {
			mgr.addCommunityListener(this);
		}
	}

	/**
	 * Watch the person's presence when its community is logged in.
	 */
	private void watch(final PersonImpl person) {
		CommunityInternal community = CommunityUtil.getCommunity(person.getCommunityId());
		RtcSession session = community == null ? null : community.getRtcSession();
		// Nothing is watched while the community has no session or when the person is a telephone
		// number.
		if (session == null || person.isTelephoneNumber()) {
			return;
		}
		com.ibm.collaboration.realtime.presence.person.Person handle = new com.ibm.collaboration.realtime.presence.person.Person(
				new PresentityKey(person.getContactId()), session);
		synchronized (this) {
			// Replaces any handle already stored for this person id.
			watched.put(person.getId(), handle);
		}
		handle.addListener(new PresenceServicePresentityListener() {
			public void contentChanged(PresenceServicePresentityEvent event) {
				// update looks the handle up in the map again, so events from a handle that has
				// been removed are ignored.
				update(person);
			}
		});
		if (handle.getContacts().length > 0) { // a document the server has not answered yet leaves the known presence
			update(person);
		}
	}

	/**
	 * Copy the person's presence from its document, and tell the listeners when the status changed.
	 */
	private void update(PersonImpl person) {
		com.ibm.collaboration.realtime.presence.person.Person handle;
		synchronized (this) {
			// Null after unwatch or a logout, which makes late presence events do nothing.
			handle = watched.get(person.getId());
		}
		if (handle == null) {
			return;
		}
		// The status and message are read before the update so that a change can be detected
		// afterwards.
		int before = person.getStatus();
		String text = person.getStatusMessage();
		// A missing or empty name from the presence document keeps the current display name.
		if (handle.getDisplayName() != null && handle.getDisplayName().length() > 0) {
			person.setDisplayName(handle.getDisplayName());
		}
		List<IPersonLogin> logins = new ArrayList<IPersonLogin>();
		synchronized (person) { // a watch made off the session's event thread updates too: the contacts read last are set last
			for (final PersonContact contact : handle.getContacts()) {
				logins.add(new IPersonLogin() {
					public String getLoginId() {
						return contact.getContactId();
					}

					public com.ibm.collaboration.realtime.CapabilitiesList getCapabilities() {
						return contact.getCapabilities();
					}
				});
			}
			person.setPersonLogins(logins);
		}
		person.setStatusText(handle.getStatusDescription());
		person.setStatus(PeopleUtil.convertFromRtcStatus(handle.getStatus()));
		// An event fires when the status changed, when the old message was null, or when the
		// message changed. For example, with the status unchanged and "away" both before and
		// after, no event fires.
		if (before != person.getStatus() || text == null || !text.equals(person.getStatusMessage())) {
			fire(new PersonEvent(person, PersonEvent.STATUS_CHANGED));
		}
	}

	/**
	 * Drops the current handle and builds a new one from the community's current session.
	 */
	public void refreshWatch(PersonInternal person) {
		if (person instanceof PersonImpl) {
			unwatch((PersonImpl) person);
			watch((PersonImpl) person);
		}
	}

	private void unwatch(PersonImpl person) {
		com.ibm.collaboration.realtime.presence.person.Person handle;
		synchronized (this) {
			// The handle is removed under the lock, but the presence service is called outside it.
			handle = watched.remove(person.getId());
		}
		if (handle != null && handle.getSession().getPresenceService() != null) {
			((com.ibm.collaboration.realtime.internal.presence.PresenceServiceImpl) handle.getSession()
					.getPresenceService()).unwatchPerson(handle.getKey());
		}
	}

	/**
	 * Look up the persons' directory data in their communities' directories; each person loaded is
	 * announced with a data-loaded event.
	 */
	public void loadPersonData(Person[] toLoad) {
		for (Person p : toLoad) {
			if (!(p instanceof PersonImpl)) {
				continue;
			}
			final PersonImpl person = (PersonImpl) p;
			final DirectoryService directory = DirectoryServiceUtil.getDirectoryService(
					CommunityUtil.getCommunity(person.getCommunityId()));
			// A person whose community has no directory is skipped without any event.
			if (directory == null) {
				continue;
			}
			directory.addUserInfoLookupListener(new UserLookupListener() {
				public void handleUserInfoLookupEvent(UserInfoLookupEvent event) {
					ContactInfo info = event.getUserInfo();
					// Every lookup listener on the directory sees every answer, so answers for
					// other contacts are ignored; ids are compared case-insensitively.
					if (info == null || !person.getContactId().equalsIgnoreCase(info.getId())) {
						return;
					}
					// The listener removes itself on the first matching answer, whether it
					// succeeded or failed; only success stores the data and fires DATA_LOADED.
					directory.removeUserInfoLookupListener(this);
					if (event.getType() == UserInfoLookupEvent.USERINFO_SUCCEEDED) {
						person.setDirectoryInfo(info.getDirectoryInfo());
						fire(new PersonEvent(person, PersonEvent.DATA_LOADED));
					}
				}
			});
			// The query is sent after the listener is added, so the answer cannot arrive before
			// someone is listening.
			directory.queryUserAttributes(person.getContactId(), null);
		}
	}

	public void addPersonListener(PersonListener listener) {
		listeners.add(listener);
	}

	public void removePersonListener(PersonListener listener) {
		listeners.remove(listener);
	}

	public void registerPersonListener(PersonListener listener) {
		addPersonListener(listener);
	}

	public void unregisterPersonListener(PersonListener listener) {
		removePersonListener(listener);
	}

	private void fire(PersonEvent event) {
		// Listeners run on the caller's thread; an exception from one propagates to the caller and
		// the later listeners are not called.
		for (PersonListener l : listeners) {
			l.handlePersonEvent(event);
		}
	}

	/**
	 * A community logged in: its persons are watched; logged out: they are offline.
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		// getPersons returns a copied array, so the loop runs without holding the lock.
		for (PersonInternal p : getPersons()) {
			PersonImpl person = (PersonImpl) p;
			if (!person.getCommunityId().equals(event.getCommunityId())) {
				continue;
			}
			// Type 1 watches each person of that community; type 2 drops the stored handle without
			// asking the presence service to stop watching.
			if (event.getType() == 1) {
				watch(person);
			} else if (event.getType() == 2) {
				synchronized (this) {
					watched.remove(person.getId());
				}
				// Only a person who was not already offline is changed, so repeated type 2 events
				// fire no repeated status events.
				if (person.getStatus() != PeopleUtil.STATUS_OFFLINE) {
					person.setStatus(PeopleUtil.STATUS_OFFLINE);
					fire(new PersonEvent(person, PersonEvent.STATUS_CHANGED));
				}
			}
		}
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}
}
