/*
 * Builds the concrete call events that providers fill in and pass to call listeners, with one
 * factory method per kind. Each method returns a new mutable object whose event type string is
 * fixed by its constructor. Every kind extends a shared base holding the call id, address,
 * participant, reason, details and provider data, so a listener can read those from any event and
 * use instanceof to reach the extra fields. Only the two provider-properties methods take
 * arguments; the others return empty events that the caller fills through setters. The factory
 * itself keeps no per-instance state.
 */
package com.ibm.collaboration.realtime.telephony.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Creates the events that call service providers hand to the call listeners. Each kind of event
 * has its own class, so listeners can tell them apart with instanceof.
 */
public class CallEventFactory {
	/**
	 * Created when the class loads. The factory holds no per-instance state, so one shared
	 * instance serves every caller.
	 */
	private static final CallEventFactory INSTANCE = new CallEventFactory();

	public static CallEventFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The base event starts with a null type and the caller must set it with setEventType. Until
	 * then, isAudioOnly and isVideoOnly look only at the reason.
	 */
	public CallEvent createCallEvent() {
		return new CallEventImpl(null);
	}

	public IncomingCallEvent createIncomingCallEvent() {
		return new IncomingCallEventImpl();
	}

	public ParticipantAddedEvent createParticipantAddedEvent() {
		return new ParticipantAddedEventImpl();
	}

	public CallPropertiesEvent createCallPropertiesEvent() {
		return new CallPropertiesEventImpl();
	}

	public PropertyChangeEvent createPropertyChangeEvent() {
		return new PropertyChangeEventImpl();
	}

	/**
	 * Unlike the changed variant, the properties object passed in is stored itself, not copied,
	 * and no ids are added to it.
	 */
	public ProviderPropertiesEvent createProviderPropertiesEvent(Properties properties, Set capabilities) {
		return new ProviderPropertiesEventImpl("providerProperties", properties, capabilities); //$NON-NLS-1$
	}

	/**
	 * The changed properties of a provider in a community; the provider and community ids are added
	 * to the properties as ServiceProviderId and communityId.
	 */
	public ProviderPropertiesEvent createProviderPropertiesChangedEvent(String providerId, String communityId,
			Properties properties, Set capabilities) {
		// A new Properties is used so that adding the ids does not change the caller's object.
		// putAll needs a non-null argument, or it throws NullPointerException, and it copies only
		// direct entries: values that the source holds only as defaults are not carried over.
		Properties props = new Properties();
		props.putAll(properties);
		// A given id replaces any ServiceProviderId already copied. For example, source
		// {ServiceProviderId=a} with providerId "b" gives "b", while a null providerId leaves "a"
		// in place.
		if (providerId != null)
			props.setProperty("ServiceProviderId", providerId); //$NON-NLS-1$
		if (communityId != null)
			props.setProperty("communityId", communityId); //$NON-NLS-1$
		return new ProviderPropertiesEventImpl("providerPropertiesChanged", props, capabilities); //$NON-NLS-1$
	}

	/**
	 * Both service events are ServiceEventImpl and differ only in their type string. Community,
	 * provider and service type are left for the caller to set.
	 */
	public ServiceEvent createServiceAvailableEvent() {
		return new ServiceEventImpl("serviceAvailable"); //$NON-NLS-1$
	}

	public ServiceEvent createServiceUnavailableEvent() {
		return new ServiceEventImpl("serviceUnavailable"); //$NON-NLS-1$
	}

	/**
	 * Its type is "serviceError", and because it extends the service event it is also a
	 * ServiceEvent.
	 */
	public ServiceErrorEvent createServiceErrorEvent() {
		return new ServiceErrorEventImpl();
	}

	/**
	 * Plain mutable holder with no synchronization and no checks, so any field may be null.
	 */
	static class CallEventImpl implements CallEvent {
		private String _eventType;
		private String _callId;
		private String _addressUri;
		private String _participantId;
		private String _reason;
		private String _details;
		private Object _providerData;

		/**
		 * Subclasses pass their fixed type here; setEventType can still change it later.
		 */
		CallEventImpl(String eventType) {
			_eventType = eventType;
		}

		public String getEventType() { return _eventType; }
		public void setEventType(String eventType) { _eventType = eventType; }
		public String getCallId() { return _callId; }
		public void setCallId(String callId) { _callId = callId; }
		public String getAddressUri() { return _addressUri; }
		public void setAddressUri(String addressUri) { _addressUri = addressUri; }
		public String getParticipantId() { return _participantId; }
		public void setParticipantId(String participantId) { _participantId = participantId; }
		public String getReason() { return _reason; }
		public void setReason(String reason) { _reason = reason; }
		public String getDetails() { return _details; }
		public void setDetails(String details) { _details = details; }
		public Object getProviderData() { return _providerData; }
		public void setProviderData(Object providerData) { _providerData = providerData; }

		/** An event whose reason or type names audio only, e.g. "callBeginAudio". */
		public boolean isAudioOnly() {
			// The test is a case-sensitive substring search: type "callbeginaudio" gives false. A
			// reason such as "AudioVideo" makes both isAudioOnly and isVideoOnly true.
			return contains("Audio"); //$NON-NLS-1$
		}

		public boolean isVideoOnly() {
			return contains("Video"); //$NON-NLS-1$
		}

		/**
		 * True if either the type or the reason contains the text; a null field counts as not
		 * containing it.
		 */
		private boolean contains(String media) {
			return (_eventType != null && _eventType.indexOf(media) >= 0) || (_reason != null && _reason.indexOf(media) >= 0);
		}

		/**
		 * getSimpleName gives the concrete class, such as IncomingCallEventImpl. Details and
		 * provider data are left out of the text.
		 */
		public String toString() {
			return getClass().getSimpleName() + "[" + _eventType + ", call=" + _callId + ", address=" + _addressUri //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ ", participant=" + _participantId + ", reason=" + _reason + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Type "incomingCall". Audio starts true and video, telephone and conference start false, so
	 * an event on which the provider sets none of them describes an audio call.
	 */
	static class IncomingCallEventImpl extends CallEventImpl implements IncomingCallEvent {
		private List _calledAddressUris = new ArrayList();
		private String _callerName;
		private String _communityId;
		private List _conferenceParticipantIds;
		private String _placeId;
		private boolean _audio = true;
		private boolean _video;
		private boolean _telephone;
		private boolean _conference;

		IncomingCallEventImpl() {
			super("incomingCall"); //$NON-NLS-1$
		}

		/** The first number the caller dialled, or null. */
		public String getCalledAddressUri() {
			// The null check covers setCalledAddressUris(null). The cast assumes the list holds
			// strings; any other first element throws ClassCastException.
			return _calledAddressUris == null || _calledAddressUris.isEmpty() ? null : (String) _calledAddressUris.get(0);
		}
		public List getCalledAddressUris() { return _calledAddressUris; }
		/**
		 * Stores the list passed in, not a copy, so later changes to that list show up through
		 * getCalledAddressUris.
		 */
		public void setCalledAddressUris(List uris) { _calledAddressUris = uris; }
		/** The caller dialled this one number. */
		public void setCalledAddressUri(String uri) {
			// Always replaces the list with a new one, so a list passed earlier to
			// setCalledAddressUris is not modified. A null uri leaves the list empty, and
			// getCalledAddressUri then returns null.
			_calledAddressUris = new ArrayList();
			if (uri != null)
				_calledAddressUris.add(uri);
		}
		public String getCallerName() { return _callerName; }
		public void setCallerName(String callerName) { _callerName = callerName; }
		public String getCommunityId() { return _communityId; }
		public void setCommunityId(String communityId) { _communityId = communityId; }
		/**
		 * Null until set; unlike the called-address list, it does not start as an empty list.
		 */
		public List getConferenceParticipantIds() { return _conferenceParticipantIds; }
		public void setConferenceParticipantIds(List ids) { _conferenceParticipantIds = ids; }
		public String getPlaceId() { return _placeId; }
		public void setPlaceId(String placeId) { _placeId = placeId; }
		public boolean isAudioCall() { return _audio; }
		public void setIsAudioCall(boolean audio) { _audio = audio; }
		public boolean isVideoCall() { return _video; }
		public void setIsVideoCall(boolean video) { _video = video; }
		public boolean isTelephoneCall() { return _telephone; }
		public void setIsTelephoneCall(boolean telephone) { _telephone = telephone; }
		public boolean isConferenceCall() { return _conference; }
		public void setIsConferenceCall(boolean conference) { _conference = conference; }
	}

	/**
	 * Type "participantAdded"; the properties start empty rather than null.
	 */
	static class ParticipantAddedEventImpl extends CallEventImpl implements ParticipantAddedEvent {
		private String _communityId;
		private String _displayName;
		private Properties _properties = new Properties();
		private boolean _initiator;
		private boolean _moderator;

		ParticipantAddedEventImpl() {
			super("participantAdded"); //$NON-NLS-1$
		}

		public String getCommunityId() { return _communityId; }
		public void setCommunityId(String communityId) { _communityId = communityId; }
		public String getDisplayName() { return _displayName; }
		public void setDisplayName(String displayName) { _displayName = displayName; }
		public Properties getProperties() { return _properties; }
		/**
		 * Stores whatever is passed, so after setProperties(null) getProperties returns null.
		 */
		public void setProperties(Properties properties) { _properties = properties; }
		public boolean isInitiator() { return _initiator; }
		public void setIsInitiator(boolean initiator) { _initiator = initiator; }
		public boolean isModerator() { return _moderator; }
		public void setIsModerator(boolean moderator) { _moderator = moderator; }
	}

	/**
	 * Type "callProperties"; the properties start empty and the setter stores the object passed
	 * in.
	 */
	static class CallPropertiesEventImpl extends CallEventImpl implements CallPropertiesEvent {
		private Properties _properties = new Properties();

		CallPropertiesEventImpl() {
			super("callProperties"); //$NON-NLS-1$
		}

		public Properties getProperties() { return _properties; }
		public void setProperties(Properties properties) { _properties = properties; }
	}

	/**
	 * Type "propertyChange". The value may be any object, and a null value cannot be told apart
	 * from one that was never set.
	 */
	static class PropertyChangeEventImpl extends CallEventImpl implements PropertyChangeEvent {
		private String _name;
		private Object _value;

		PropertyChangeEventImpl() {
			super("propertyChange"); //$NON-NLS-1$
		}

		public String getPropertyName() { return _name; }
		public void setPropertyName(String name) { _name = name; }
		public Object getPropertyValue() { return _value; }
		public void setPropertyValue(Object value) { _value = value; }
	}

	/**
	 * Built only by the two factory methods, which give it the type "providerProperties" or
	 * "providerPropertiesChanged".
	 */
	static class ProviderPropertiesEventImpl extends CallEventImpl implements ProviderPropertiesEvent {
		private Properties _properties;
		private List _capabilities;

		ProviderPropertiesEventImpl(String type, Properties properties, Set capabilities) {
			super(type);
			_properties = properties;
			// The Set is copied into a new list, so later changes to the Set do not reach the
			// event. Null gives an empty list, and the order follows the Set's iteration order.
			_capabilities = capabilities == null ? new ArrayList() : new ArrayList(capabilities);
		}

		public Properties getProperties() { return _properties; }
		public void setProperties(Properties properties) { _properties = properties; }
		public List getCapabilities() { return _capabilities; }
		/**
		 * Stores the list passed in, so getCapabilities returns null after setCapabilities(null).
		 */
		public void setCapabilities(List capabilities) { _capabilities = capabilities; }
	}

	/**
	 * The type comes from its creator: "serviceAvailable" or "serviceUnavailable" from the
	 * factory, or "serviceError" through the subclass.
	 */
	static class ServiceEventImpl extends CallEventImpl implements ServiceEvent {
		private String _communityId;
		private String _providerId;
		private String _serviceType;

		ServiceEventImpl(String type) {
			super(type);
		}

		public String getCommunityId() { return _communityId; }
		public void setCommunityId(String communityId) { _communityId = communityId; }
		public String getProviderId() { return _providerId; }
		public void setProviderId(String providerId) { _providerId = providerId; }
		public String getServiceType() { return _serviceType; }
		public void setServiceType(String serviceType) { _serviceType = serviceType; }
	}

	/**
	 * Adds an error code, a severity and the exception to a service event. Nothing here checks the
	 * severity against a fixed set of values.
	 */
	static class ServiceErrorEventImpl extends ServiceEventImpl implements ServiceErrorEvent {
		private String _errorCode;
		private String _severity;
		private Exception _exception;

		ServiceErrorEventImpl() {
			super("serviceError"); //$NON-NLS-1$
		}

		public String getErrorCode() { return _errorCode; }
		public void setErrorCode(String errorCode) { _errorCode = errorCode; }
		public String getSeverity() { return _severity; }
		public void setSeverity(String severity) { _severity = severity; }
		public Exception getException() { return _exception; }
		public void setException(Exception exception) { _exception = exception; }
	}
}
