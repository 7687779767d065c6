/*
 * Holds the signed-in user's state (key, contact id, display name, status, location and
 * capabilities) in protected fields that a protocol subclass writes, and fans changes out to the
 * self listeners from protected callbacks that the subclass calls. Two capability lists are kept:
 * _capabilities is the one the user works with, and the private list is changed only by the
 * server's reports to myCapabilityChanged and myCapabilityRemoved. Failed location and capability
 * requests change no state and are only logged, with the reason code in hex.
 */
package com.ibm.collaboration.realtime.internal;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.NullValueException;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Self;
import com.ibm.collaboration.realtime.SelfListener;
import com.ibm.collaboration.realtime.SelfLocationEvent;
import com.ibm.collaboration.realtime.SelfStatusEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The user of a session, as a protocol's self fills it from its server; changes go to the self listeners.
 */
public abstract class SelfImpl implements Self {

	private static final Logger logger = Logger.getLogger(SelfImpl.class.getName());

	protected final RtcSession _rtcSession;

	protected PresentityKey _key;

	protected String _contactId;

	protected String _displayName;

	/**
	 * Until the subclass writes them, the status reads "offline" and the description reads as
	 * empty.
	 */
	protected String _status = "offline"; //$NON-NLS-1$

	protected String _statusDescription = ""; //$NON-NLS-1$

	protected Location _location;

	/**
	 * getCapabilities hands out this object itself, so callers see later changes made to it.
	 */
	protected CapabilitiesList _capabilities = new CapabilitiesList();

	/** the capabilities the server confirmed */
	private final CapabilitiesList published = new CapabilitiesList();

	/**
	 * Copy-on-write, so a listener may add or remove listeners while an event is being delivered;
	 * each loop walks the list as it stood when the loop began.
	 */
	private final List<SelfListener> listeners = new CopyOnWriteArrayList<SelfListener>();

	protected SelfImpl(RtcSession rtcSession) {
		_rtcSession = rtcSession;
	}

	public PresentityKey getKey() {
		return _key;
	}

	public String getContactId() {
		return _contactId;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public String getStatus() {
		return _status;
	}

	public String getStatusDescription() {
		return _statusDescription;
	}

	public Location getLocation() {
		return _location;
	}

	public CapabilitiesList getCapabilities() {
		return _capabilities;
	}

	/**
	 * @return the capabilities the server confirmed
	 */
	public CapabilitiesList getPublishedCapabilities() {
		// This is the live list, so the holder sees every later update made by myCapabilityChanged
		// and myCapabilityRemoved.
		return published;
	}

	public void addSelfListener(SelfListener listener) {
		listeners.add(listener);
	}

	public void removeSelfListener(SelfListener listener) {
		listeners.remove(listener);
	}

	protected void myStatusChanged(SelfStatusEvent event) {
		for (SelfListener l : listeners) {
			l.myStatusChanged(event);
		}
	}

	protected void myLocationChanged(SelfLocationEvent event) {
		for (SelfListener l : listeners) {
			l.myLocationChanged(event);
		}
	}

	/**
	 * The location is cleared before the event goes out, so a listener calling getLocation sees
	 * null. The event names this object both as source and as self, and the reason code is not
	 * passed on.
	 */
	protected void myLocationRemoved(int reason) {
		_location = null;
		myLocationChanged(new SelfLocationEvent(this, this));
	}

	/**
	 * Only logs; _location keeps its old value. A reason of 255 is logged as "0xff".
	 */
	protected void setLocationFailed(int reason) {
		logger.log(Level.WARNING, "setting the location failed: 0x{0}", Integer.toHexString(reason)); //$NON-NLS-1$
	}

	protected void myLocationRemoveFailed(int reason) {
		logger.log(Level.WARNING, "removing the location failed: 0x{0}", Integer.toHexString(reason)); //$NON-NLS-1$
	}

	/**
	 * Synchronized together with myCapabilityRemoved, so updates to the confirmed list never
	 * interleave. If put rejects the value with NullValueException, the capability is dropped
	 * instead, so such a report acts as a removal.
	 */
	protected synchronized void myCapabilityChanged(String capability, String value) {
		try {
			published.put(capability, value);
		} catch (NullValueException e) {
			published.remove(capability);
		}
	}

	protected synchronized void myCapabilityRemoved(String capability) {
		published.remove(capability);
	}

	/**
	 * Only logs; neither capability list changes.
	 */
	protected void setCapabilityFailed(String capability, String value, int reason) {
		logger.log(Level.WARNING, "setting capability {0}={1} failed: 0x{2}", //$NON-NLS-1$
				new Object[] { capability, value, Integer.toHexString(reason) });
	}

	protected void removeCapabilityFailed(String capability, int reason) {
		logger.log(Level.WARNING, "removing capability {0} failed: 0x{1}", //$NON-NLS-1$
				new Object[] { capability, Integer.toHexString(reason) });
	}
}
