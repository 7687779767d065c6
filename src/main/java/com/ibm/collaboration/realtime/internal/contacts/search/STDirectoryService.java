/*
 * Answers user searches through the lookup component of the session's protocol session, which must
 * be a Sametime STSession. find turns each result row into a DirectoryInfoImpl and a
 * ContactInfoImpl. UserLookup and queryUserAttributes both build on find and deliver their events
 * to listeners on the caller's thread before returning. Every group search and group-content query
 * reports failure at once, with no server call.
 */
package com.ibm.collaboration.realtime.internal.contacts.search;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookup;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.GroupLookupListener;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.contacts.search.UserInfoLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.UserLookupListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.lookup.LookupService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The directory of a session's community server: look-ups of users by id, mail address or name,
 * and of their attributes. The server's directory holds no groups, so group look-ups fail.
 */
public class STDirectoryService implements DirectoryService {

	private final RtcSession session;

	private final List<UserLookupListener> userInfoListeners = new CopyOnWriteArrayList<UserLookupListener>();

	public STDirectoryService(RtcSession session) {
		this.session = session;
	}

	/** The id of the client's community that signed in with this session (people are keyed by it). */
	private String getCommunityId() {
		for (CommunityInternal community : CommunityUtil.getAllCommunities()) {
			if (community.getRtcSession() == session) {
				return community.getId();
			}
		}
		return session.getSelf().getKey() == null ? null : session.getSelf().getKey().getCommunityName();
	}

	/**
	 * @return the users the name finds
	 */
	private ContactInfo[] find(String name) {
		// Each row is read as id, name, mail address and telephone at indexes 0 to 3; the
		// telephone is stored only when it is non-empty. The contact gets u[0] as both id and name
		// and u[1] as display name. If the component is missing, the result is an empty array.
		List<ContactInfo> found = new ArrayList<ContactInfo>();
		LookupService lookup = (LookupService) ((STSession) session.getProtocolSession())
				.getCompApi("com.lotus.sametime.lookup.LookupComp"); //$NON-NLS-1$
		if (lookup != null) {
			for (String[] u : lookup.findUsers(name)) {
				DirectoryInfoImpl info = new DirectoryInfoImpl();
				info.put(DirectoryInfo.ID, u[0]);
				info.put(DirectoryInfo.NAME, u[1]);
				info.put(DirectoryInfo.MAIL_ADDRESS, u[2]);
				if (u[3].length() > 0) {
					info.put(DirectoryInfo.TELEPHONE, u[3]);
				}
				// getCommunityId is evaluated again for every row, walking all communities each
				// time.
				found.add(new ContactInfoImpl(u[0], u[0], u[1], getCommunityId(), info));
			}
		}
		return found.toArray(new ContactInfo[found.size()]);
	}

	public Lookup createUserLookup() {
		return new UserLookup();
	}

	/**
	 * Builds exactly the same look-up as createUserLookup(), whatever the two flags are.
	 */
	public Lookup createUserLookup(boolean onlineOnly, boolean buddiesOnly) {
		return new UserLookup();
	}

	public Lookup createGroupLookup() {
		return new GroupLookup();
	}

	/**
	 * Builds exactly the same always-failing look-up as createGroupLookup().
	 */
	public Lookup createGroupLookup(boolean onlineOnly, boolean buddiesOnly) {
		return new GroupLookup();
	}

	/**
	 * The same GroupLookup class also serves as the group-content look-up, so queryGroupContent
	 * always fails too.
	 */
	public GroupContentLookup createGroupContentLookup() {
		return new GroupLookup();
	}

	public void addUserInfoLookupListener(UserLookupListener listener) {
		userInfoListeners.add(listener);
	}

	public void removeUserInfoLookupListener(UserLookupListener listener) {
		userInfoListeners.remove(listener);
	}

	/**
	 * Look up the user of that id; the listeners are told what was found.
	 */
	public void queryUserAttributes(String userId, String[] attributes) {
		// The id is compared ignoring case, so "JDoe" matches a hit with id "jdoe". If several
		// hits match, the last one wins; if none matches, the listeners get USERINFO_FAILED.
		ContactInfo user = null;
		for (ContactInfo c : find(userId)) {
			if (c.getId().equalsIgnoreCase(userId)) {
				user = c;
			}
		}
		UserInfoLookupEvent event = user == null
				? new UserInfoLookupEvent(this, UserInfoLookupEvent.USERINFO_FAILED, userId)
				: new UserInfoLookupEvent(this, UserInfoLookupEvent.USERINFO_SUCCEEDED, userId, user);
		for (UserLookupListener l : userInfoListeners) {
			l.handleUserInfoLookupEvent(event);
		}
	}

	/** a look-up whose listeners are told of each search */
	private abstract class BaseLookup implements Lookup {

		final List<LookupListener> listeners = new CopyOnWriteArrayList<LookupListener>();

		/**
		 * Integer.MAX_VALUE means no cap. error stays 0 until a search runs.
		 */
		int maxResults = Integer.MAX_VALUE;

		int error;

		public void addLookupListener(LookupListener listener) {
			listeners.add(listener);
		}

		public void removeLookupListener(LookupListener listener) {
			listeners.remove(listener);
		}

		public void setMaxResults(int recordCount) {
			maxResults = recordCount;
		}

		public int getError() {
			return error;
		}

		/**
		 * Runs one search and fires one event per term, so error reflects only the last term.
		 */
		public void lookup(String[] terms) {
			for (String term : terms) {
				lookup(term);
			}
		}

		void fire(LookupEvent event) {
			for (LookupListener l : listeners) {
				l.handleLookupEvent(event);
			}
		}
	}

	/** finds users: one is a success, several a conflict, none a failure */
	private class UserLookup extends BaseLookup {

		/**
		 * Example: with maxResults 2 and five hits, the first two are kept and a RESOLVE_CONFLICT
		 * event is fired. With maxResults 0, any hits are cut to an empty array, so the search
		 * reports RESOLVE_FAILURE.
		 */
		public void lookup(String searchString) {
			ContactInfo[] found = find(searchString);
			if (found.length > maxResults) {
				ContactInfo[] some = new ContactInfo[maxResults];
				System.arraycopy(found, 0, some, 0, maxResults);
				found = some;
			}
			error = found.length == 0 ? LookupEvent.RESOLVE_FAILURE : 0;
			if (found.length == 0) {
				fire(new LookupEvent(STDirectoryService.this, LookupEvent.RESOLVE_FAILURE, new String[] { searchString }));
			} else {
				fire(new LookupEvent(STDirectoryService.this, found.length == 1 ? LookupEvent.RESOLVE_SUCCESS
						: LookupEvent.RESOLVE_CONFLICT, searchString, found, null));
			}
		}
	}

	/** finds groups: the server's directory has none */
	private class GroupLookup extends BaseLookup implements GroupContentLookup {

		final List<GroupLookupListener> groupListeners = new CopyOnWriteArrayList<GroupLookupListener>();

		public void lookup(String searchString) {
			// Every term fails. The failure event carries the term so listeners can tell which one
			// it was.
			error = LookupEvent.RESOLVE_FAILURE;
			fire(new LookupEvent(STDirectoryService.this, LookupEvent.RESOLVE_FAILURE, new String[] { searchString }));
		}

		/**
		 * The groupId is passed as both the group's id and its name. Only the group listeners hear
		 * of it, not the look-up listeners.
		 */
		public void queryGroupContent(String groupId) {
			GroupContentLookupEvent event = new GroupContentLookupEvent(STDirectoryService.this,
					GroupContentLookupEvent.TYPE_SEARCH_GROUP_MEMBERS_FAILED, groupId, groupId, LookupEvent.RESOLVE_FAILURE);
			for (GroupLookupListener l : groupListeners) {
				l.handleGroupContentLookupEvent(event);
			}
		}

		public void addGroupLookupListener(GroupLookupListener listener) {
			groupListeners.add(listener);
		}

		public void removeGroupLookupListener(GroupLookupListener listener) {
			groupListeners.remove(listener);
		}
	}
}
