/*
 * A process-wide singleton that gives out one shared provider registry and one store of manual
 * meeting call-in entries. Provider-properties and service events are forwarded to the registry.
 * The registry keeps one Provider per provider id and community, merges each event's published
 * properties into it, and records its capabilities and telephony availability. Changes happen
 * under the registry's monitor; every ServiceListener is called after that monitor is released.
 * Each Provider builds its conference settings lazily over its own properties object.
 */
package com.ibm.collaboration.realtime.telephony.internal.provider;

import com.ibm.collaboration.realtime.telephony.event.ProviderPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gives the one {@link ServiceProviderManager}: the telephony services known in each community,
 * as the call service providers describe themselves in their provider-properties events.
 */
public class ProviderFactory {
	/**
	 * Created when the class loads; getInstance returns this same object each time.
	 */
	private static final ProviderFactory INSTANCE = new ProviderFactory();
	/**
	 * The only registry; every caller of createServiceProviderManager and both event handlers
	 * share it.
	 */
	private final Manager _manager = new Manager();

	public static ProviderFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Created once with the factory, so every caller works on the same preference-backed entries.
	 */
	private final MeetingConferenceSettingsManagerInternal _meetingSettings = new MeetingConferenceSettingsManagerInternal();

	/** The user's manual dial-in entries for meetings. */
	public MeetingConferenceSettingsManagerInternal getMeetingConferenceSettingsManager() throws com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException {
		return _meetingSettings;
	}

	/**
	 * Returns the shared registry on each call; no new manager is built.
	 */
	public ServiceProviderManager createServiceProviderManager() {
		return _manager;
	}

	/** The properties a call service provider published about itself. */
	public void handleProviderProperties(ProviderPropertiesEvent event) {
		// Runs on the caller's thread, so the registry's listeners have been notified by the time
		// this returns.
		_manager.handleProviderProperties(event);
	}

	/** A service of a call service provider came or went. */
	public void handleServiceEvent(ServiceEvent event) {
		_manager.handleServiceEvent(event);
	}

	/** Keeps one {@link ServiceProvider} per provider id and community. */
	static class Manager implements ServiceProviderManager {
		/**
		 * Keyed by Provider.uniqueId, for example "p1@c1". The LinkedHashMap keeps the
		 * first-insertion order used by the listing methods, and re-putting an existing key keeps
		 * its place.
		 */
		private final Map<String, Provider> _providers = new LinkedHashMap<String, Provider>();
		/**
		 * Copy-on-write, so the notification loops can run outside the lock and a listener may add
		 * or remove listeners while being called.
		 */
		private final List<ServiceListener> _listeners = new CopyOnWriteArrayList<ServiceListener>();

		public synchronized List getProviders() {
			// A copy, so callers can iterate it without holding the lock.
			return new ArrayList<ServiceProvider>(_providers.values());
		}

		public synchronized List getProviders(String communityId) {
			List<ServiceProvider> list = new ArrayList<ServiceProvider>();
			// A null community returns every provider.
			for (Provider p : _providers.values())
				if (communityId == null || communityId.equals(p.getCommunityId()))
					list.add(p);
			return list;
		}

		public synchronized List getProvidersByCapability(String[] capabilities) {
			List<ServiceProvider> list = new ArrayList<ServiceProvider>();
			// The labelled continue drops a provider at its first missing capability. An empty
			// array keeps every provider.
			outer: for (Provider p : _providers.values()) {
				for (String c : capabilities)
					if (!p.isCapabilitySupported(c))
						continue outer;
				list.add(p);
			}
			return list;
		}

		public synchronized ServiceProvider getProvider(String providerId) {
			// Linear scan by plain id across all communities; a null id matches nothing and gives
			// null.
			for (Provider p : _providers.values())
				if (p.getId().equals(providerId))
					return p;
			return null;
		}

		public synchronized ServiceProvider getProvider(String providerId, String communityId) {
			// The key is built the same way as when storing: ("p1", null) looks up "p1@null".
			return _providers.get(Provider.uniqueId(providerId, communityId));
		}

		public synchronized ServiceProvider getProviderByUniqueId(String uniqueId) {
			return _providers.get(uniqueId);
		}

		public void addServiceListener(ServiceListener listener) {
			_listeners.add(listener);
		}

		public void removeServiceListener(ServiceListener listener) {
			_listeners.remove(listener);
		}

		/**
		 * Takes in the properties a provider published (ServiceProviderId, communityId,
		 * ConferenceServiceName, Maximum*ConferenceUsers, ...) and its capabilities; a changed
		 * event adds to the properties already known.
		 */
		void handleProviderProperties(ProviderPropertiesEvent event) {
			Properties props = event.getProperties();
			String id = props == null ? null : props.getProperty("ServiceProviderId"); //$NON-NLS-1$
			// Events with no properties or no ServiceProviderId are dropped without notifying
			// anyone.
			if (id == null)
				return;
			String key = Provider.uniqueId(id, props.getProperty("communityId")); //$NON-NLS-1$
			Provider provider;
			synchronized (this) {
				provider = _providers.get(key);
				// Any event type other than providerPropertiesChanged replaces the Provider object
				// but passes the old Properties object on, so earlier keys survive. Capabilities,
				// telephony availability and cached conference settings start fresh in the new
				// object.
				if (provider == null || !"providerPropertiesChanged".equals(event.getEventType())) { //$NON-NLS-1$
					provider = new Provider(id, props.getProperty("communityId"), //$NON-NLS-1$
							provider == null ? null : provider._properties);
					_providers.put(key, provider);
				}
				// Merges: keys in this event overwrite, and keys it lacks keep their earlier
				// values.
				provider._properties.putAll(props);
				// A null or empty capability list leaves the known capabilities as they were.
				if (event.getCapabilities() != null && !event.getCapabilities().isEmpty())
					provider._capabilities = new ArrayList<String>(event.getCapabilities());
			}
			// Each accepted event notifies every listener, with a null event, whether or not
			// anything changed.
			for (ServiceListener l : _listeners)
				l.handleServiceUpdated(null);
		}

		/** A service of a provider came or went in a community. */
		void handleServiceEvent(ServiceEvent event) {
			// Every event type other than serviceAvailable is treated as unavailable.
			boolean available = "serviceAvailable".equals(event.getEventType()); //$NON-NLS-1$
			synchronized (this) {
				Provider p = _providers.get(Provider.uniqueId(event.getProviderId(), event.getCommunityId()));
				// Only telephony services of a known provider change the flag; other events still
				// reach the listeners below.
				if (p != null && "typeTelephony".equals(event.getServiceType())) //$NON-NLS-1$
					p._telephonyAvailable = available;
			}
			for (ServiceListener l : _listeners) {
				if (available)
					l.handleServiceAvailable(event);
				else
					l.handleServiceUnavailable(event);
			}
		}
	}

	/**
	 * One provider in one community. The Manager sets its properties, capabilities and
	 * availability while holding the Manager's monitor.
	 */
	static class Provider implements ServiceProvider {
		private final String _id;
		private final String _communityId;
		private final Properties _properties;
		private List<String> _capabilities = new ArrayList<String>();
		private boolean _telephonyAvailable = true;

		Provider(String id, String communityId, Properties old) {
			_id = id;
			_communityId = communityId;
			// The previous Properties object is reused, not copied, which is how properties
			// accumulate across replacement.
			_properties = old == null ? new Properties() : old;
		}

		static String uniqueId(String id, String communityId) {
			// Example: id "p1" in community "c1" gives "p1@c1"; a null community gives "p1@null".
			return id + "@" + communityId; //$NON-NLS-1$
		}

		public String getId() { return _id; }
		public String getUniqueId() { return uniqueId(_id, _communityId); }
		public String getCommunityId() { return _communityId; }
		public Properties getConfigurationProperties() { return _properties; }
		public String getConfigurationProperty(String key) { return _properties.getProperty(key); }
		public boolean isCapabilitySupported(String capability) { return _capabilities.contains(capability); }
		public boolean isTelephonyAvailable() { return _telephonyAvailable; }
		/**
		 * True for every Provider the Manager creates, since events without an id are dropped.
		 */
		public boolean isValid() { return _id != null; }

		public String getDisplayName() {
			// Falls back to the provider id when no ConferenceServiceName was published.
			return _properties.getProperty("ConferenceServiceName", _id); //$NON-NLS-1$
		}

		/**
		 * Built on first request and then reused; it shares _properties, so later merged keys show
		 * through it.
		 */
		private ConferenceSettings _settings;

		/** The conference settings the provider publishes in its configuration properties. */
		public synchronized ConferenceSettings getConferenceSettings() {
			// Synchronized so concurrent first calls get the same instance.
			if (_settings == null)
				_settings = new ProviderConferenceSettings(_id, _properties);
			return _settings;
		}

		public int getMaximumAudioParticipants() {
			return intProperty("MaximumAudioConferenceUsers"); //$NON-NLS-1$
		}

		public int getMaximumVideoParticipants() {
			return intProperty("MaximumVideoConferenceUsers"); //$NON-NLS-1$
		}

		/**
		 * A missing key reads as "0" and gives 0, a non-numeric value also gives 0, and "12" gives
		 * 12.
		 */
		private int intProperty(String key) {
			try {
				return Integer.parseInt(_properties.getProperty(key, "0")); //$NON-NLS-1$
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public boolean isH323UriSupported() { return isCapabilitySupported("h323Uri"); } //$NON-NLS-1$
		public boolean isSipUriSupported() { return isCapabilitySupported("sipUri"); } //$NON-NLS-1$
		public boolean isTelUriSupported() { return isCapabilitySupported("telephony"); } //$NON-NLS-1$
		/**
		 * True when either the audio or the video capability is present.
		 */
		public boolean isSametimeAudioVideoProvider() { return isCapabilitySupported("audio") || isCapabilitySupported("video"); } //$NON-NLS-1$ //$NON-NLS-2$
		public boolean isVideoSupported() { return isCapabilitySupported("video"); } //$NON-NLS-1$

		public String toString() {
			return getUniqueId();
		}
	}
}
