/*
 * Keeps the community server's attributes by name. A protocol subclass puts values into
 * _attributes and calls attributeChanged to tell the listeners. subscribe and unsubscribe only
 * delegate to the subclass's service calls; init stores the presence service for the subclass to
 * use. Listeners sit in a copy-on-write list, so they may be added while an event is being
 * delivered.
 */
package com.ibm.collaboration.realtime.internal.meeting;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.internal.presence.PresenceServiceImpl;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityEvent;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityListener;
import com.ibm.collaboration.realtime.presence.server.ServerAttribute;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The attributes of the community server, as a protocol's document receives them through the
 * session's presence service.
 */
public abstract class ServerDocument {

	protected final Hashtable<String, ServerAttribute> _attributes = new Hashtable<String, ServerAttribute>();

	protected PresenceServiceImpl _service;

	private final List<PresenceServicePresentityListener> listeners = new CopyOnWriteArrayList<PresenceServicePresentityListener>();

	public void init(PresenceServiceImpl service) {
		_service = service;
	}

	protected abstract void subscribeOnService();

	protected abstract void unsubscribeFromService();

	public ServerAttribute getAttribute(String name) {
		return _attributes.get(name);
	}

	public void subscribe() {
		subscribeOnService();
	}

	public void unsubscribe() {
		unsubscribeFromService();
	}

	public void addListener(PresenceServicePresentityListener listener) {
		listeners.add(listener);
	}

	/**
	 * Tell the listeners an attribute changed.
	 */
	protected void attributeChanged(ServerAttribute attribute) {
		// This does not store the attribute; the subclass must put it into _attributes for
		// getAttribute to return it. Every event carries the same fixed key built here, so
		// listeners must tell attributes apart by name.
		PresenceServicePresentityEvent event = new PresenceServicePresentityEvent(this, new PresentityKey(""), //$NON-NLS-1$
				PresenceServicePresentityEvent.ATTRIBUTE_CHANGED, null, attribute.getName(), attribute.getValue());
		for (PresenceServicePresentityListener l : listeners) {
			l.contentChanged(event);
		}
	}
}
