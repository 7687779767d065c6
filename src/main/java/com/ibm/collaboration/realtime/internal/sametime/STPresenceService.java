/*
 * Bridges Sametime awareness, location and capability events to the presence listeners held by the
 * parent service, which are keyed by PresentityKey. Subscribing adds users and public groups
 * either to one default watch list or to a per-set watch list. Each user or group is also
 * subscribed to every capability id in CapabilityUtil.s_capabilityIntIds, at most once per id, and
 * two id sets record which ones are subscribed. Incoming status, attribute and capability events
 * go to the group listener when the watched user carries a group, and to the user's presentity
 * listener otherwise. A group's first status batch is sent as a snapshot and later batches as
 * changes; _groupSnapshotSent tracks this and serviceDown resets it. release detaches this object
 * from every service and watch list.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.presence.PresenceServiceImpl;
import com.lotus.sametime.awareness.AttributeEvent;
import com.lotus.sametime.awareness.AttributeListener;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.AwarenessServiceEvent;
import com.lotus.sametime.awareness.AwarenessServiceListener;
import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.awareness.StatusListener;
import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.capability.CapabilitiesServiceListener;
import com.lotus.sametime.capability.Capability;
import com.lotus.sametime.capability.CapabilityEvent;
import com.lotus.sametime.capability.CapabilityService;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.location.LocationEvent;
import com.lotus.sametime.location.LocationService;
import com.lotus.sametime.location.LocationServiceListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Sametime PresenceService implementation. Uses Sametime Awareness service for
 * tracking the real time presence information.
 *
 */
public class STPresenceService extends PresenceServiceImpl implements
	AwarenessServiceListener, StatusListener, AttributeListener,
	LocationServiceListener, CapabilitiesServiceListener
{
    protected STSession _session;
    protected AwarenessService _awarenessService;
    protected CommunityService _commService;

    protected LocationService _locationService;
    protected CapabilityService _capabilityService;
    protected WatchList _defaultWatchList;
	/**
	 * Per-group flag keyed by group PresentityKey: FALSE until the first status batch for that
	 * group has been delivered as a snapshot, TRUE afterwards; initGroupSubscription creates
	 * entries and removeGroupListener drops them.
	 */
	private final Hashtable<PresentityKey, Boolean> _groupSnapshotSent = new Hashtable<PresentityKey, Boolean>();
	/**
	 * Watch lists created by subscribeSet, keyed by set id; each has this object as status and
	 * attribute listener, like the default list.
	 */
	private final Hashtable<String, WatchList> _setWatchList = new Hashtable<String, WatchList>();
	/**
	 * Created lazily by the first subscribeOnServer call, shared by all server listeners, released
	 * and cleared in release.
	 */
	private ServerWatcher _serverWatcher;
	/**
	 * User ids already subscribed to capabilities; subscribeOnCapabilities uses it to skip
	 * repeats, and removePresentityListener requires membership before unsubscribing.
	 */
	private final HashSet<String> _capabilitiesSubscribedUsers = new HashSet<String>();
	/**
	 * Public group ids already subscribed to capabilities, filled by initGroupSubscription and
	 * emptied by removeGroupListener.
	 */
	private final HashSet<String> _capabilitiesSubscribedGroups = new HashSet<String>();
	private static final Logger _logger = Logger
		.getLogger(STPresenceService.class.getName());
	/**
	 * Separate logger for status and capability tracing, so its FINE output can be switched on
	 * apart from the class logger.
	 */
	private static final Logger capLogger = Logger
		.getLogger("STPresenceService.caps");
	private static final String lineSeparator =
		System.getProperty("line.separator");

    /**
     * Looks up the awareness, location, capability and community components from the session by
     * name and registers this object with the first three. The default watch list reports status
     * and attribute changes here, so anything later added to it reaches userStatusChanged and
     * attrChanged.
     */
    public STPresenceService(STSession session, RtcSession rtcSession) {
		super(rtcSession);
		_session = session;
		_awarenessService = (AwarenessService) _session
			.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
		_awarenessService.addAwarenessServiceListener(this);
		_locationService = (LocationService) _session
			.getCompApi("com.lotus.sametime.location.LocationComp");
		_locationService.addLocationServiceListener(this);
		_capabilityService = (CapabilityService) _session
			.getCompApi("com.lotus.sametime.capability.CapabilityComp");
		_capabilityService.addCapabilitiesServiceListener(this);
		_defaultWatchList = _awarenessService.createWatchList();
		_defaultWatchList.addStatusListener(this);
		_defaultWatchList.addAttrListener(this);
		_commService =
			(CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
    }

    /*
     * Marks every group snapshot as not yet sent, so the next status event
     * for a group is delivered as a snapshot again.
     */
    @Override
	public synchronized void serviceDown() {
		super.serviceDown();
		// Only existing keys are overwritten with FALSE and none is added or removed, so the set
		// of subscribed groups stays the same; each group's next batch becomes a snapshot again.
		Enumeration enumeration = _groupSnapshotSent.keys();
		while (enumeration.hasMoreElements())
		{
			PresentityKey key = (PresentityKey) enumeration.nextElement();
			_groupSnapshotSent.put(key, Boolean.FALSE);
		}
    }

    /**
     * Availability needs no action; snapshot flags are only reset when the service goes down.
     */
    public void serviceAvailable(AwarenessServiceEvent evt) {
    }

	@Override
	public void serviceUnavailable(AwarenessServiceEvent evt) {
		// An unavailable awareness service is handled like the whole service going down, which
		// also resets the group snapshot flags.
		serviceDown();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lotus.sametime.awareness.StatusListener#groupCleared(com.lotus.sametime
     * .awareness.StatusEvent)
     */
    public void groupCleared(StatusEvent arg0) {
		// Only logs entry; clearing a group changes no listener and no snapshot flag.
		_logger.entering(STPresenceService.class.getName(), "groupCleared");
		if (arg0.getGroup() != null)
		{
		}

    }

	/**
	 * Builds one FINE record listing each watched user in the event with its position (starting at
	 * 1), its id, its public group if it has one, and its status type. Any exception while reading
	 * the event is logged at FINE and swallowed, so tracing cannot break event delivery.
	 */
	private static void debugUserStatusChanged(StatusEvent arg0)
	{
		if (null == arg0)
			return;
		try
		{
			StringBuilder sbLog = new StringBuilder();
			STWatchedUser[] watchedUsers = arg0.getWatchedUsers();
			if (watchedUsers.length < 1)
				return;
			int nWatchedUsers = watchedUsers.length;
			sbLog.append("Got StatusEvent containing [" + nWatchedUsers
				+ "] STWatchedUsers");
			for (int i = 0; i < nWatchedUsers; ++i)
			{
				sbLog.append(lineSeparator);
				STWatchedUser wu = watchedUsers[i];
				String userId = wu.getId().getId();
				STGroup pubGroup = wu.getGroup();
				if (null == pubGroup)
				{
					// Pres info is for STUser
					sbLog.append(" " + (i + 1) + ") StatusEvent for userid ["
						+ userId + "] status type ["
						+ wu.getStatus().getStatusType() + "]");
				}
				else
				{
					// Pres info is for STUser in a public group
					sbLog
						.append(" " + (i + 1)
							+ ") StatusEvent for public group ["
							+ pubGroup.getId() + "] userid [" + userId
							+ "] status type [" + wu.getStatus().getStatusType()
							+ "]");
				}
			}
			capLogger.fine(sbLog.toString());
		}
		catch (Exception e)
		{
			capLogger.log(Level.FINE,
				"Unexpected exception debugging userStatusChanged StatusEvent",
				e);
		}
	}

	/**
	 * Splits the event's users. Users without a group go one by one to their presentity listener.
	 * Users with a group are collected per group id, and the groups list keeps first-seen order;
	 * each group then gets its whole batch in one call. Example: A (no group), B (g1), C (g2), D
	 * (g1) give one call for A during the loop, then g1 with [B, D] and g2 with [C].
	 */
	public void userStatusChanged(StatusEvent arg0)
	{
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(STPresenceService.class.getName(),
				"userStatusChanged",
				new Object[] { new Integer(arg0.getWatchedUsers().length) });
		// Tracing reads the same event before any delivery happens.
		if (capLogger.isLoggable(Level.FINE))
			debugUserStatusChanged(arg0);
		STWatchedUser arg[] = arg0.getWatchedUsers();
		// An event with no watched users delivers nothing.
		if (arg.length < 1)
			return;
		int length = arg.length;
		ArrayList<String> groups = new ArrayList<String>();
		Hashtable<String, ArrayList<STWatchedUser>> groupUsers =
			new Hashtable<String, ArrayList<STWatchedUser>>(1);
		for (int i = 0; i < arg.length; i++)
		{
			STGroup group = arg[i].getGroup();
			if (group != null)
			{
				String groupID = group.getId().getId();
				ArrayList<STWatchedUser> users = groupUsers.get(groupID);
				if (users == null)
				{
					users = new ArrayList<STWatchedUser>(length);
					groupUsers.put(groupID, users);
					groups.add(groupID);
				}
				users.add(arg[i]);
			}
			else
			{
				// The key is built from the watched user, and its listener is looked up among
				// presentity listeners only.
				PresentityKey key = STRtcSession.createPresentityKey(arg[i]);
				STPresenceServiceListener listener =
					(STPresenceServiceListener) _presentityListeners.get(key);
				listener.userStatusChanged(arg[i]);
			}
		}
		Iterator iter = groups.iterator();
		while (iter.hasNext())
		{
			String groupID = (String) iter.next();
			ArrayList<STWatchedUser> stWatchedUsers = groupUsers.get(groupID);
			STWatchedUser users[] =
				new STWatchedUser[stWatchedUsers.size()];
			stWatchedUsers.toArray(users);
			// Group listeners are stored under a PresentityKey built from the bare group id.
			STPersonGroupServiceListener listener =
				(STPersonGroupServiceListener) _groupListeners
					.get(new PresentityKey(groupID));

			if (listener == null)
			{
				_logger.logp(Level.SEVERE, STPresenceService.class.getName(),
					"sendGroupNotification",
					"ERROR, listener is empty");
				// Only this group is skipped; the remaining groups in this event are still notified.
				continue;
			}
			// initGroupSubscription stores FALSE for a group when it is subscribed, so subscribed
			// groups have a flag here.
			Boolean sent = _groupSnapshotSent.get(new PresentityKey(
				groupID));
			assert sent != null;
			// The first batch after subscription, or after serviceDown, flips the flag and is sent
			// as a snapshot; later batches go out as status changes.
			if (!sent.booleanValue())
			{
				_groupSnapshotSent.put(new PresentityKey(groupID), Boolean.TRUE);
				listener.groupSnapshotReceived(users);
				continue;
			}
			{
				listener.groupUsersStatusChanged(users);
			}
		}
	}

    /**
     * Subscribes the user to every capability id in CapabilityUtil.s_capabilityIntIds, at most
     * once per user id. It is synchronized with the other methods that read or change the
     * subscribed-id sets.
     */
    private synchronized void subscribeOnCapabilities(STUser user) {
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(STPresenceService.class.getName(),
				"subscribeOnCapabilities",
				new Object[] { user.getId().getId() });
		}

		if (_capabilitiesSubscribedUsers.contains(user.getId().getId()))
		{
			if (capLogger.isLoggable(Level.FINE))
				capLogger.fine("Already subscribed to caps for STUser ["
					+ user.getId().getId() + "]");
			return;
		}
		if (capLogger.isLoggable(Level.FINE))
			capLogger.fine("Subscribing to caps for STUser ["
				+ user.getId().getId() + "]");
		for (Integer capId : CapabilityUtil.s_capabilityIntIds)
			_capabilityService.subscribeToUserCapability(user, capId);
		// The id is recorded only after all subscribe calls return, so a call that fails part way
		// leaves the user unmarked and a later call repeats every id.
		_capabilitiesSubscribedUsers.add(user.getId().getId());
    }

    /**
     * 
     * @param key
     *                PresentityKey
     */
    public void subscribe(PresentityKey key) {
		// Watches one user in four steps: the default watch list (status and attributes), the
		// location service, a one-time capability subscription, and finally the
		// sendSubscribedPresentity notification.
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(STPresenceService.class.getName(), "subscribe",
				new Object[] { key });
		}

		STUser user = STRtcSession.createSTUser(key);
		if (capLogger.isLoggable(Level.FINE))
			capLogger.fine("Adding STUser [" + user.getId().getId()
				+ "] to default WatchList");
		_defaultWatchList.addItem(user);
		_locationService.addWatchedUser(user);
		subscribeOnCapabilities(user);
		sendSubscribedPresentity(key);

    }

    /**
     * Creates the group's snapshot flag as FALSE, leaving an existing flag untouched, then
     * subscribes the group to every capability id unless its id is already recorded. It serves
     * both single groups and the groups of a set.
     */
    private synchronized void initGroupSubscription(PresentityKey key) {
		if (_groupSnapshotSent.get(key) == null)
			_groupSnapshotSent.put(key, Boolean.FALSE);
		STGroup group = new STGroup(new STId(key.getId(), ""), "", "");
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(STPresenceService.class.getName(),
				"subscribeOnCapabilities", new String[] { group.getId()
					.getId() });
		if (_capabilitiesSubscribedGroups.contains(group.getId().getId()))
		{
			if (capLogger.isLoggable(Level.FINE))
				capLogger.fine("Already subscribed to caps for public group ["
					+ group.getId() + "]");
			return;
		}
		if (capLogger.isLoggable(Level.FINE))
			capLogger.fine("Subscribing to caps for public group ["
				+ group.getId() + "]");
		for (Integer capId : CapabilityUtil.s_capabilityIntIds)
			_capabilityService.subscribeToGroupCapability(group, capId);
		_capabilitiesSubscribedGroups.add(group.getId().getId());
    }

    public void subscribeOnGroup(PresentityKey key) {
		// Adds the public group to the default watch list, so status events for users carrying
		// this group reach the group listener through userStatusChanged. It then prepares the
		// snapshot flag and capability subscription, and notifies through sendSubscribedGroup.
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(STPresenceService.class.getName(),
				"subscribeOnGroup", new Object[] { key });
		}

		String groupID = key.getId();
		if (capLogger.isLoggable(Level.FINE))
			capLogger.fine("Adding public group [" + groupID
				+ "] to default WatchList");
		STGroup group = new STGroup(new STId(groupID, ""), "", "");
		_defaultWatchList.addItem(group);
		initGroupSubscription(key);
		sendSubscribedGroup(key);
    }

	public void subscribeOnServer(STServerListener listener)
	{
		// Repeated calls only add listeners to the shared watcher; subscribe runs only while the
		// watcher reports it is not subscribed.
		_logger
			.entering(STPresenceService.class.getName(), "subscribeOnServer");
		if (_serverWatcher == null)
			_serverWatcher = new ServerWatcher(_session);
		_serverWatcher.addServerAttributesListener(listener);
		if (!_serverWatcher.isSubscribed())
			_serverWatcher.subscribe();
	}

	public void unsubscribeOnServer(STServerListener listener)
	{
		_logger.entering(STPresenceService.class.getName(),
			"unsubscribeOnServer");
		if (_serverWatcher != null)
		{
			_serverWatcher.removeServerAttributesListener(listener);
			// The watcher is unsubscribed only once its last listener is removed.
			if (_serverWatcher._serverAttributesListeners.isEmpty())
				_serverWatcher.unsubscribe();
		}
		else
		{
			// Calling this before any subscribeOnServer only logs at SEVERE.
			_logger.logp(Level.SEVERE, STPresenceService.class.getName(),
				"unsubscribeOnServer",
				"_serverWatcher is null");
		}
	}

	public void unsubscribe(PresentityKey key) {
		// Stops location watching and removes the user from the default watch list. The user's
		// capability subscription and any set watch lists are left alone; capabilities are dropped
		// in removePresentityListener.
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(STPresenceService.class.getName(),
				"unsubscribe presentity", new Object[] { key });
		}

		STUser user = STRtcSession.createSTUser(key);
		if (_locationService != null && user != null)
			_locationService.removeWatchedUser(user);
		if (user != null)
			_defaultWatchList.removeItem(user);
		else
		{
			_logger.logp(Level.SEVERE, STPresenceService.class.getName(),
				"unsubscribe", "the user is null");
		}
    }

    public void unsubscribeGroup(PresentityKey key) {
		// Removes the group only from the default watch list; its snapshot flag and capability
		// subscription are cleared by removeGroupListener.
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(STPresenceService.class.getName(),
				"unsubscribe group", new Object[] { key });
		}

		STGroup group = new STGroup(new STId(key.getId(), ""), "", "");
		_defaultWatchList.removeItem(group);
    }

    @Override
	public synchronized void removePresentityListener(PresentityKey	key) {
		// After the parent removes the listener, this unsubscribes the user from capabilities and
		// forgets its id. The AssertionError is thrown explicitly, so it fires whether or not Java
		// assertions are enabled, whenever the id was never recorded.
		super.removePresentityListener(key);
		STUser user = STRtcSession.createSTUser(key);
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(STPresenceService.class.getName(),
				"unsubscribeOnCapabilities", new String[] { user.getId().getId() });
		}
		String userID = user.getId().getId();
		if (!_capabilitiesSubscribedUsers.contains(userID))
		{
			throw new AssertionError("We should be subscribed");
		}
		_capabilityService.unSubscribeFromUser(user);
		_capabilitiesSubscribedUsers.remove(userID);
    }

    @Override
	public synchronized void removeGroupListener(PresentityKey key) {
		// Dropping the snapshot flag means a later subscription of the same group starts with a
		// snapshot again. As for users, a group missing from the subscribed set raises
		// AssertionError.
		super.removeGroupListener(key);
		_groupSnapshotSent.remove(key);
		STGroup group = new STGroup(new STId(key.getId(), ""), "", "");
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(STPresenceService.class.getName(),
				"unsubscribeOnCapabilities", new String[] { group.getId().getId() });
		}
		String userID = group.getId().getId();
		if (!_capabilitiesSubscribedGroups.contains(userID))
			throw new AssertionError("We should be subscribed");
		_capabilityService.unSubscribeFromGroup(group);
		_capabilitiesSubscribedGroups.remove(userID);
    }

    public void attrChanged(AttributeEvent arg0) {
		// Chooses the group listener when the watched user has a group, and the presentity
		// listener otherwise; without a listener the event is ignored. Each attribute key that
		// CapabilityUtil.oldCapabilityIntToKey maps becomes a capability change, and any other key
		// becomes an attribute change. The value is turned into text by
		// STSelf.attributeValueToString.
		if (_logger.isLoggable(Level.FINER))
		{
			// The entry record shows only the first attribute of the list.
			_logger.entering(STPresenceService.class.getName(), "attrChanged",
				new Object[] { arg0.getWatchedObject().getId().getId(),
					arg0.getAttributeList()[0].getKey() });
		}

		STExtendedAttribute[] changedAttributes = arg0.getAttributeList();
		STWatchedUser wuser = (STWatchedUser) arg0.getWatchedObject();
		PresentityKey key = STRtcSession.createPresentityKey(wuser);
		STGroup group = wuser.getGroup();
		STPresenceServiceListener listener;
		// groupID stays null for a user without a group and is passed on that way.
		String groupID = null;
		Object userID = null;
		if (group != null)
		{
			groupID = group.getId().getId();
			listener =
				(STPersonGroupServiceListener) _groupListeners
					.get(new PresentityKey(groupID));
		}
		else
		{
			listener =
				(STPresenceServiceListener) _presentityListeners.get(key);
		}
		if (listener != null)
		{
			for (int i = 0; i < changedAttributes.length; i++)
			{
				if (_logger.isLoggable(Level.FINER))
				{
					_logger.log(Level.FINER, "attrChanged "
						+ arg0.getWatchedObject().getId().getId()
						+ " "
						+ changedAttributes[i].getKey());

				}
				String capKey = CapabilityUtil
					.oldCapabilityIntToKey(changedAttributes[i].getKey());
				String value = STSelf.attributeValueToString(changedAttributes[i]);
				if (capKey != null)
				{
					listener.userCapabilityChanged(capKey, value, key, groupID);
				}
				else
				{
					listener.userAttributeChanged(changedAttributes[i].getKey(),
						value, key, groupID);
				}
			}
		}
    }

    public void attrRemoved(AttributeEvent arg0) {
		// Handles a single removed attribute key the same way attrChanged handles changes: it
		// picks the listener alike and reports a capability removal or an attribute removal.
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(STPresenceService.class.getName(), "attrRemoved",
				new Object[] { arg0.getWatchedObject().getId().getId(),
					arg0.getAttributeKey() });
		}

		STWatchedUser wuser = (STWatchedUser) arg0.getWatchedObject();
		PresentityKey key = STRtcSession.createPresentityKey(wuser);
		STGroup group = wuser.getGroup();
		STPresenceServiceListener listener;
		String groupId = null;
		Object userID = null;
		if (group != null)
		{
			groupId = group.getId().getId();
			listener =
				(STPersonGroupServiceListener) _groupListeners
					.get(new PresentityKey(groupId));
		}
		else
		{
			listener =
				(STPresenceServiceListener) _presentityListeners.get(key);
		}
		if (listener != null)
		{
			String capKey = CapabilityUtil
				.oldCapabilityIntToKey(arg0.getAttributeKey());
			if (capKey != null)
			{
				listener.userCapabilityRemoved(capKey, key, groupId);
			}
			else
			{
				listener.userAttributeRemoved(arg0.getAttributeKey(), key,
					groupId);
			}
		}
    }

    public void attrContentQueried(AttributeEvent arg0) {

    }

    public void queryAttrContentFailed(AttributeEvent arg0) {
    }

    public void subscribeSet(String setID, PresentityKey[] presentitiesKeys,
	    PresentityKey[] groupsKeys) {
		boolean sendNotification = false;
		WatchList watchListForSet = _setWatchList.get(setID);
		if (watchListForSet == null)
		{
			watchListForSet = _awarenessService.createWatchList();
			watchListForSet.addStatusListener(this);
			watchListForSet.addAttrListener(this);
			sendNotification = true;
		}
		// Items are added to the watch list before capability subscriptions are made.
		watchListForSet.addItems(toSTObjects(presentitiesKeys, groupsKeys));
		_setWatchList.put(setID, watchListForSet);
		if (presentitiesKeys != null)
		{
			for (int i = 0; i < presentitiesKeys.length; i++)
			{
				subscribeOnCapabilities(STRtcSession
					.createSTUser(presentitiesKeys[i]));
			}
		}
		if (groupsKeys != null)
		{
			for (int i = 0; i < groupsKeys.length; i++)
			{
				initGroupSubscription(groupsKeys[i]);
			}
		}
		if (sendNotification)
			sendSubscribedSet(setID);
    }

    public void unsubscribeSet(String setID) {
		// An unknown set id is ignored. For a known one, the watch list is reset and forgotten;
		// capability subscriptions made by subscribeSet are not undone here.
		_logger
			.entering(STPresenceService.class.getName(), "unsubscribeSet");
		WatchList watchListForSet = _setWatchList.get(setID);
		if (watchListForSet != null)
		{
			watchListForSet.reset();
			_setWatchList.remove(setID);
		}
    }

    public void removeFromSet(String setID, PresentityKey[] presentitiesKeys,
	    PresentityKey[] groupsKeys) {
		// An unknown set id returns without sending sendRemovedFromSet.
		WatchList watchListForSet = _setWatchList.get(setID);
		if (watchListForSet == null)
			return;
		watchListForSet.removeItems(toSTObjects(presentitiesKeys, groupsKeys));
		sendRemovedFromSet(setID);
    }

    /**
     * Builds one array with users first and groups after them: n user keys fill indexes 0 to n-1,
     * and group j lands at n+j. Example: 2 user keys and 3 group keys give length 5, with users at
     * 0 and 1 and groups at 2, 3 and 4. A null array counts as empty, and a null key leaves its
     * slot null.
     */
    private static STObject[] toSTObjects(PresentityKey[] presentitiesKeys,
		PresentityKey[] groupsKeys)
	{
		int usersNumber = 0;
		if (presentitiesKeys != null)
			usersNumber += presentitiesKeys.length;
		if (groupsKeys != null)
			usersNumber += groupsKeys.length;

		STObject objs[] = new STObject[usersNumber];
		int i = 0;
		if (presentitiesKeys != null)
		{
			for (; i < presentitiesKeys.length; i++)
			{
				PresentityKey key = presentitiesKeys[i];
				if (key != null)
				{
					STUser user = STRtcSession.createSTUser(key);
					objs[i] = user;
				}
			}
		}
		if (groupsKeys != null)
		{
			for (int j = 0; j < groupsKeys.length; j++)
			{
				PresentityKey key = groupsKeys[j];
				if (key != null)
				{
					String groupKey = key.getId();
					STGroup group = new STGroup(new STId(groupKey, ""), "", "");
					objs[i + j] = group;
				}
			}
		}
		return objs;
    }

    /**
     * Looks the user up only among presentity listeners, so group listeners never receive location
     * events; with no listener the event is dropped.
     */
    public void locationChanged(LocationEvent arg0) {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(STPresenceService.class.getName(),
				"locationChanged", new Object[] { arg0.getLocation() });
		PresentityKey key =
			STRtcSession.createPresentityKey(arg0.getSTUser());
		STPresenceServiceListener listener =
			(STPresenceServiceListener) _presentityListeners.get(key);
		if (listener != null)
		{
			listener.locationChanged(arg0.getLocation());
		}
    }

    public void serviceAvailable(LocationEvent arg0) {
		// locationService is available;
    }

    public void serviceUnavailable(LocationEvent arg0) {

    }

    public void myLocationChanged(LocationEvent arg0) {

    }

    public void myLocationChangeFailed(LocationEvent arg0) {

    }

    public void myLocationRemoved(LocationEvent arg0) {

    }

    public void locationRemoved(LocationEvent arg0) {
		// Same lookup as locationChanged; a removal for a user without a listener is dropped.
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(STPresenceService.class.getName(),
				"locationRemoved", new Object[] { arg0.getLocation() });
		PresentityKey key =
			STRtcSession.createPresentityKey(arg0.getSTUser());
		STPresenceServiceListener listener =
			(STPresenceServiceListener) _presentityListeners.get(key);
		if (listener != null)
			listener.locationRemoved(arg0.getLocation());
    }

    public void myLocationRemovedFailed(LocationEvent arg0) {

    }

	/**
	 * Builds one FINE record with the capability key and id, the user id (or "null" when the event
	 * has no user), the user's public group if any, and each login id with its value decoded using
	 * the platform default charset. For an empty capability array it logs the event's generic
	 * value instead. Exceptions are logged and swallowed.
	 */
	private static void debugCapabilityChanged(CapabilityEvent capEvt)
	{
		if (null == capEvt)
			return;
		try
		{
			StringBuilder sbLog = new StringBuilder();

			int capId = capEvt.getCapabilityId();
			String capKey = CapabilityUtil.capabilityIntToKey(capId);
			STUser stUser = capEvt.getSTUser();
			String stUserId = "null";
			STGroup pubGroup = null;
			if (null != stUser)
			{
				stUserId = stUser.getId().getId();
				// A user that is not an STWatchedUser makes this cast throw, which ends in the
				// catch below.
				STWatchedUser wu = (STWatchedUser) stUser;
				pubGroup = wu.getGroup();
			}
			if (null == pubGroup)
			{
				sbLog.append("Got capabilityChanged event for userid ["
					+ stUserId + "] capability key/id [" + capKey + "/" + capId
					+ "]");
			}
			else
			{
				sbLog.append("Got capabilityChanged event for pubgroup ["
					+ pubGroup.getId() + "] userid [" + stUserId
					+ "] capability key/id [" + capKey + "/" + capId + "]");
			}
			Capability[] caps = capEvt.getCapabilities();
			if (null != caps)
			{
				if (caps.length == 0)
				{
					String genericCapValue = null;
					if (null != capEvt.getValue())
					{
						genericCapValue = new String(capEvt.getValue());
						sbLog.append(" no loginID capability values, generic value is ["
							+ genericCapValue + "]");
					}
					else
						sbLog.append(" no loginID capability values, generic value is null");
				}
				for (Capability cap : caps)
				{
					String capVal = "null";
					if (null != cap.getValue())
						capVal = new String(cap.getValue());
					sbLog.append(" loginId::value [" + cap.getLoginId().getId()
						+ "::" + capVal + "]");
				}
			}
			else
			{
				sbLog.append(" loginID capability values are null");
			}
			capLogger.fine(sbLog.toString());
		}
		catch (Exception e)
		{
			capLogger.log(Level.FINE,
				"Unexpected exception debugging capabilityChanged CapabilityEvent",
				e);
		}
	}

	/**
	 * Redirects all capability changes to group and presentity listeners
	 */
	public void capabilityChanged(CapabilityEvent capEvt)
	{
		if (capLogger.isLoggable(Level.FINE))
			debugCapabilityChanged(capEvt);
		STUser stUser = capEvt.getSTUser();
		// The key is built from the event's user even for group members and is passed to the
		// listener together with groupId.
		PresentityKey key = STRtcSession.createPresentityKey(stUser);

		STPresenceServiceListener listener;
		STGroup group = ((STWatchedUser) capEvt.getSTUser()).getGroup();
		String groupId = null;
		Object userId = null;
		if (group != null)
		{
			groupId = group.getId().getId();
			listener =
				(STPersonGroupServiceListener) _groupListeners
					.get(new PresentityKey(groupId));
		}
		else
		{
			listener =
				(STPresenceServiceListener) _presentityListeners.get(key);
		}
		if (listener == null)
		{

			if (_logger.isLoggable(Level.FINEST))
			{
				_logger.logp(Level.FINEST,
					STPresenceService.class.getName(),
					"capabilityChanged", "Capability event for unknown user "
						+ stUser.getId().getId() + " group:" + groupId);
			}
		}
		else
		{
			int capabilityId = capEvt.getCapabilityId();
			String capabilityKey =
				CapabilityUtil.capabilityIntToKey(capabilityId);
			if (capabilityKey == null)
			{
				_logger.info("CapabilityKey is NULL for id <" + capabilityId
					+ ">. Invalid call.");
				return;
			}
			Capability[] capabilities = capEvt.getCapabilities();
			Hashtable<String, String> usersCapabilities =
				new Hashtable<String, String>(1);
			if (capabilities != null)
			{
				for (Capability c : capabilities)
				{
					// Value bytes are decoded with the platform default charset; if a login id
					// repeats, its last value wins.
					String value = new String(c.getValue());
					usersCapabilities.put(c.getLoginId().getId(), value);
				}
			}
			listener.contactsCapabilityChanged(capabilityKey, usersCapabilities,
				key, groupId);
		}
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lotus.sametime.capability.CapabilitiesServiceListener#capabilityRemoved
     * (com.lotus.sametime.capability.CapabilityEvent)
     */
    public void capabilityRemoved(CapabilityEvent arg0) {
		// Removal reuses capabilityChanged, so listeners receive it as contactsCapabilityChanged
		// with whatever capabilities the event carries, an empty map when it carries none.
		capabilityChanged(arg0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lotus.sametime.capability.CapabilitiesServiceListener#myCapabilitySetFailed
     * (com.lotus.sametime.capability.CapabilityEvent)
     */
    public void myCapabilitySetFailed(CapabilityEvent arg0) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lotus.sametime.capability.CapabilitiesServiceListener#myCapabilityRemoveFailed
     * (com.lotus.sametime.capability.CapabilityEvent)
     */
    public void myCapabilityRemoveFailed(CapabilityEvent arg0) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lotus.sametime.capability.CapabilitiesServiceListener#capabilityServiceAvailable
     * (com.lotus.sametime.capability.CapabilityEvent)
     */
    public void capabilityServiceAvailable(CapabilityEvent arg0) {

    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lotus.sametime.capability.CapabilitiesServiceListener#capabilityServiceUnavailable
     * (com.lotus.sametime.capability.CapabilityEvent)
     */
    public void capabilityServiceUnavailable(CapabilityEvent arg0) {

    }

    /**
     * Releases the server watcher, detaches from the default watch list, resets and forgets every
     * set watch list through unsubscribeSet, then removes this object from each service and clears
     * the references. Every step is guarded by a null check or runs over an emptied table, so a
     * second call does nothing.
     */
    public void release() {
		if (_serverWatcher != null)
		{
			_serverWatcher.release();
			_serverWatcher = null;
		}
		if (_defaultWatchList != null)
		{
			_defaultWatchList.removeAttrListener(this);
			_defaultWatchList.removeStatusListener(this);
			_defaultWatchList = null;
		}
		Enumeration enumeration = _setWatchList.keys();
		while (enumeration.hasMoreElements())
		{
			String setID = (String) enumeration.nextElement();
			unsubscribeSet(setID);
		}
		if (_awarenessService != null)
		{
			_awarenessService.removeAwarenessServiceListener(this);
			_awarenessService = null;
		}
		if (_capabilityService != null)
		{
			_capabilityService.removeCapabilitiesServiceListener(this);
			_capabilityService = null;
		}
		if (_locationService != null)
		{
			_locationService.removeLocationServiceListener(this);
			_locationService = null;
		}
		_commService = null;
		_session = null;
    }
}
