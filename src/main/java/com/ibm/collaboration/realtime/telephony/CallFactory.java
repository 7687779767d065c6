package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerImpl;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Creates the objects of the telephony core: addresses, endpoints and call options.
 */
public class CallFactory {
	/**
	 * Made eagerly when the class loads, so getInstance never returns null.
	 */
	private static final CallFactory INSTANCE = new CallFactory();

	public static CallFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * A new, empty and mutable address on every call; nothing is checked on the setters.
	 */
	public Address createAddress() {
		return new AddressImpl();
	}

	/** A new endpoint with a key of its own. */
	public EndpointDescriptor createEndpointDescriptor() {
		return new EndpointDescriptorImpl(UUID.randomUUID().toString());
	}

	/**
	 * The key is taken as given, so two endpoints made with the same key share it.
	 */
	public EndpointDescriptor createEndpointDescriptor(String key) {
		return new EndpointDescriptorImpl(key);
	}

	/** The one call manager of the client. */
	public CallManager createCallManager() {
		return CallManagerImpl.getInstance();
	}

	/**
	 * Held by the factory. Because getInstance hands out one factory, every caller gets this same
	 * manager.
	 */
	private final com.ibm.collaboration.realtime.telephony.media.MediaEventManager mediaEventManager = new com.ibm.collaboration.realtime.telephony.media.MediaEventManager();

	/** The one media event manager of the client. */
	public com.ibm.collaboration.realtime.telephony.media.MediaEventManager createMediaEventManager() {
		return mediaEventManager;
	}

	/**
	 * A new options object each time, with empty properties and no callees.
	 */
	public CallOptions createCallOptions() {
		return new CallOptionsImpl();
	}

	static class AddressImpl implements Address {
		private String _addressUri;
		private String _communityId;
		private String _participantId;
		private String _participantName;
		private boolean _offline;

		public String getAddressUri() { return _addressUri; }
		public void setAddressUri(String addressUri) { _addressUri = addressUri; }
		public String getCommunityId() { return _communityId; }
		public void setCommunityId(String communityId) { _communityId = communityId; }
		public String getParticipantId() { return _participantId; }
		public void setParticipantId(String participantId) { _participantId = participantId; }
		public String getParticipantName() { return _participantName; }
		public void setParticipantName(String participantName) { _participantName = participantName; }
		public boolean isOffline() { return _offline; }
		public void setIsOffline(boolean offline) { _offline = offline; }

		/** The device part of a "tel:" or "sip:" address, e.g. "+15551234" of "tel:+15551234". */
		public String getDeviceId() {
			if (_addressUri == null)
				return null;
			// Only the first colon splits, so "sip:user@host:5060" gives "user@host:5060". A URI
			// without a colon is returned whole.
			int colon = _addressUri.indexOf(':');
			return colon < 0 ? _addressUri : _addressUri.substring(colon + 1);
		}

		public String toString() {
			// The NON-NLS markers keep these literals out of translation.
			return "Address[" + _participantId + "," + _addressUri + "," + _communityId + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	/**
	 * Most settings live in the properties map that providers read; the video, telephone, endpoint
	 * and callee settings are plain fields.
	 */
	static class CallOptionsImpl implements CallOptionsInternal {
		/**
		 * Handed out live by getProperties, so a change made through it shows in the
		 * property-backed getters.
		 */
		private Properties _properties = new Properties();
		private boolean _videoCall;
		private boolean _telephoneCall;
		private EndpointDescriptor _endpoint;
		private final List _expectedAddresses = new ArrayList();
		private Person[] _callees = new Person[0];

		public Properties getProperties() { return _properties; }
		/**
		 * Replacing the map drops every property-backed setting (community, provider, address,
		 * expected users, bit rate). Null gives an empty map.
		 */
		public void setProperties(Properties properties) { _properties = properties == null ? new Properties() : properties; }
		public boolean isVideoCall() { return _videoCall; }
		public void setVideoCall(boolean videoCall) { _videoCall = videoCall; }
		public boolean isTelephoneCall() { return _telephoneCall; }
		public void setTelephoneCall(boolean telephoneCall) { _telephoneCall = telephoneCall; }
		/** Kept in the property "communityId", which providers read too. */
		public String getCommunityId() { return _properties.getProperty("communityId"); } //$NON-NLS-1$
		public void setCommunityId(String communityId) { set("communityId", communityId); } //$NON-NLS-1$
		/** Kept in the property "ServiceProviderId", which providers read too. */
		public String getServiceProviderId() { return _properties.getProperty("ServiceProviderId"); } //$NON-NLS-1$
		public void setServiceProviderId(String providerId) { set("ServiceProviderId", providerId); } //$NON-NLS-1$

		/**
		 * Properties refuses null values, so null removes the key instead.
		 */
		private void set(String key, String value) {
			if (value == null)
				_properties.remove(key);
			else
				_properties.setProperty(key, value);
		}
		public EndpointDescriptor getEndpointDescriptor() { return _endpoint; }
		/** The endpoint's address is kept in the property "addressUri", the one providers start the call at. */
		public void setEndpointDescriptor(EndpointDescriptor endpoint) {
			_endpoint = endpoint;
			// A null endpoint leaves "addressUri" as it was. An endpoint with a null address
			// removes it.
			if (endpoint != null)
				set("addressUri", endpoint.getAddressUri()); //$NON-NLS-1$
		}
		/**
		 * A fresh array each time. Every element must be an Address, or toArray throws
		 * ArrayStoreException.
		 */
		public Address[] getExpectedAddresses() { return (Address[]) _expectedAddresses.toArray(new Address[_expectedAddresses.size()]); }
		public void setExpectedAddresses(List addresses) {
			// The caller's list is copied, so later changes to it are not seen. Three addresses
			// store "3"; null or empty stores "0".
			_expectedAddresses.clear();
			if (addresses != null)
				_expectedAddresses.addAll(addresses);
			// how many parties the call expects, kept in the property "ExpectedConferenceUsers", which providers read (more than two: a conference)
			set("ExpectedConferenceUsers", String.valueOf(_expectedAddresses.size())); //$NON-NLS-1$
		}
		public Person[] getCallees() { return _callees; }
		/**
		 * The array is kept and returned as is, not copied; null becomes an empty array.
		 */
		public void setCallees(Person[] callees) { _callees = callees == null ? new Person[0] : callees; }

		/** The largest video bit rate in kbit/s, from the property "MaximumVideoBitRate"; 0 for no limit. */
		public int getMaximumVideoBitRate() {
			// A missing property reads as "0". Text that is not an integer, such as "fast", also
			// gives 0.
			try {
				return Integer.parseInt(_properties.getProperty("MaximumVideoBitRate", "0")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/**
		 * 768 is stored as "768". Zero or a negative value removes the property, which then reads
		 * back as 0.
		 */
		public void setMaximumVideoBitRate(int bitRate) {
			set("MaximumVideoBitRate", bitRate > 0 ? Integer.toString(bitRate) : null); //$NON-NLS-1$
		}

		/** A call into a meeting carries the meeting's id in the property "MeetingId". */
		public boolean isMeeting() {
			// Any value, even one that is not a real meeting id, makes this true.
			return _properties.getProperty("MeetingId") != null; //$NON-NLS-1$
		}

		/**
		 * Always the single call manager, whichever options object asks.
		 */
		public CallManager getCallManager() {
			return CallManagerImpl.getInstance();
		}
	}
}
