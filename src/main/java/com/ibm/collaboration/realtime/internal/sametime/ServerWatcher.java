package com.ibm.collaboration.realtime.internal.sametime;

import com.lotus.sametime.awareness.AttributeEvent;
import com.lotus.sametime.awareness.AttributeListener;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STServer;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches the attributes of the Sametime server the user is logged in to
 */
public class ServerWatcher implements AttributeListener {
	/**
	 * Null if the awareness service was missing at construction; release() allows for that.
	 */
	protected WatchList m_watchList;
	protected CommunityService _commService;
	protected STServer _stServer;

	// Listeners Vector
	protected final Vector<STServerListener> _serverAttributesListeners = new Vector<STServerListener>();
	// states
	protected boolean _isSubscribed;

	private final static Logger _logger = Logger.getLogger(ServerWatcher.class.getName());

	/**
	 * Instantiates a new server attributes watcher
	 */
	public ServerWatcher(STSession session) {
		AwarenessService awareService =
				(AwarenessService) session.getCompApi("com.lotus.sametime.awareness.AwarenessComp");

		// Returning here leaves _commService null as well, so subscribe() then does nothing.
		if (null == awareService) {
			_logger.logp(Level.SEVERE, ServerWatcher.class.getName(),"ServerWatcher",
					"Awareness Service is null, return");
			return;
		}

		// server attribute keys to watch
		int ras[] = new int[] {
				9001, 9002, 9003, 9009, 9010, 9013, 9014, 9019, 9024, 9025, 9018, 9028, 9029,
				9060, 9061, 12000 };

		// Only attributes with these keys are requested. STServerDocument maps the same set, so a
		// key added here also needs a mapping there.
		awareService.addToAttrFilter(ras);
		m_watchList = awareService.createWatchList();
		m_watchList.addAttrListener(this);
		_commService = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
	}

	/**
	 * @param listener
	 *            the listener to add server state update
	 */
	public synchronized void addServerAttributesListener(STServerListener listener) {
		_logger.entering(ServerWatcher.class.getName(),
				"addServerAttributesListener");
		_serverAttributesListeners.addElement(listener);
	}

	/**
	 * @param listener
	 *            the listener to remove server state update
	 */
	public synchronized void removeServerAttributesListener(STServerListener listener) {
		_logger.entering(ServerWatcher.class.getName(),
				"removeServerAttributesListener");
		_serverAttributesListeners.removeElement(listener);
	}

	@SuppressWarnings("unchecked")
	//needed because vector.clone() returns Object
	public void attrChanged(AttributeEvent attributeEvent) {
		// sametime server attributes changed
		for (STServerListener l : (Vector<STServerListener>) _serverAttributesListeners.clone()) {
			l.attrChanged(attributeEvent);
		}
	}

	@SuppressWarnings("unchecked")
	//needed because vector.clone() returns Object
	public void attrRemoved(AttributeEvent attributeEvent) {
		_logger.entering(ServerWatcher.class.getName(), "attrRemoved");

		// sametime server attributes removed
		for (STServerListener l : (Vector<STServerListener>) _serverAttributesListeners.clone()) {
			l.attrRemoved(attributeEvent);
		}
	}

	public void attrContentQueried(AttributeEvent attributeEvent) {
	}

	public void queryAttrContentFailed(AttributeEvent attributeEvent) {
	}

	/**
	 * add server watcher to watch list
	 */
	public void subscribe() {

		// Subscribing works only while logged in; otherwise nothing changes. The watched server is
		// the one from the current login.
		if (null != _commService && _commService.isLoggedIn()) {
			_stServer = _commService.getLogin().getServer();
			m_watchList.addItem(_stServer);
			_isSubscribed = true;
		}
	}

	/**
	 * remove server watcher from watch list
	 */
	public void unsubscribe() {
		if (null != _stServer)
			m_watchList.removeItem(_stServer);
		// Marks the watcher unsubscribed even if subscribe() never added a server.
		_isSubscribed = false;
	}

	/**
	 * @return true if is subscribed to list
	 */
	public boolean isSubscribed() {
		return _isSubscribed;
	}

	/**
	 * release resources
	 */
	public void release() {
		// Once the community service is cleared, a later subscribe() does nothing.
		_commService = null;
		if (null != m_watchList) {
			m_watchList.removeAttrListener(this);
			m_watchList.reset();
			m_watchList = null;
		}

	}

}
