package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live-name service over the people service (registered in the service hub): a name is the
 * contact id of a person of the default community, and a person is its live name.
 */
public class LiveNameServiceImpl implements LiveNameService {

	/** a resolver: tells its listeners of each person it resolved and of their later status changes */
	private static class Resolver implements LiveNameResolver, PersonListener {

		private final List<LiveNameListener> listeners = new CopyOnWriteArrayList<LiveNameListener>();

		/** the names resolved, by person id */
		private final Map<String, String> names = new ConcurrentHashMap<String, String>();

		/**
		 * Looked up once per resolver. When the people service is absent, no later status changes
		 * are ever forwarded.
		 */
		private final PeopleServiceInternal people = PeopleUtil.getPeopleService();

		Resolver() {
			if (people != null) {
				people.addPersonListener(this);
			}
		}

		public LiveName resolve(String name) {
			Person person = PeopleUtil.getPerson(name, null, true);
			if (person == null) {
				for (LiveNameListener l : listeners) {
					l.resolveFailed(name, "not signed in to a community"); //$NON-NLS-1$
				}
				return null;
			}
			// Keyed by person id so later events can be told under the name the caller used. A
			// second name resolving to the same person replaces the first.
			names.put(person.getId(), name);
			// Listeners hear the current status at once on resolve, not only on later changes.
			for (LiveNameListener l : listeners) {
				l.statusChanged(name, person);
			}
			return person;
		}

		public void handlePersonEvent(PersonEvent event) {
			String name = names.get(event.getPerson().getId());
			// Other event types, and persons this resolver never resolved or has been told to
			// ignore, are dropped.
			if (event.getType() == PersonEvent.STATUS_CHANGED && name != null) {
				for (LiveNameListener l : listeners) {
					l.statusChanged(name, event.getPerson());
				}
			}
		}

		public void addLiveNameListener(LiveNameListener listener) {
			listeners.add(listener);
		}

		public void removeLiveNameListener(LiveNameListener listener) {
			listeners.remove(listener);
		}

		public void ignore(String[] keys) {
			// Removes every entry whose name is among the keys, so those persons get no further
			// status events.
			names.values().removeAll(Arrays.asList(keys));
		}

		public void dispose() {
			if (people != null) {
				people.removePersonListener(this);
			}
			listeners.clear();
			names.clear();
		}
	}

	public LiveNameResolver getLiveNameResolver() {
		// Each call makes a new resolver with its own listeners and names. It stays registered
		// with the people service until dispose.
		return new Resolver();
	}

	/** @return the person of the default community of that contact id when the client knows it already, else null */
	public LiveName getResolvedLiveName(String name) {
		PeopleServiceInternal people = PeopleUtil.getPeopleService();
		String communityId = CommunityUtil.getDefaultCommunityId();
		// Looks up only: unlike resolve it tells no listeners, and it returns null when there is
		// no people service or default community.
		return people == null || communityId == null ? null : people.getPersonById(PersonImpl.makeId(name, communityId));
	}

	/** No action filter is registered under any id: the callers then show no filtered actions. */
	public LiveNameActionFilter getLiveNameActionFilter(String filterId) {
		return null;
	}

	public LiveNameContextMenu createLiveNameContextMenu() {
		return new LiveNameContextMenu();
	}
}
