/*
 * Keeps the single registry of call service providers and of the calls they run, and routes every
 * provider event. Each provider added gets a listener that sends its events to
 * handleProviderEvent, which records provider ids and offered calls, passes call events to the
 * matching CallImpl or holds them while a call is being placed, drops ended calls, and then tells
 * the manager's own CallListeners. Outgoing calls go through getProvider and startCall; incoming
 * ones are recorded on their incomingCall event, made into a CallImpl on demand by createCall, and
 * answered, rejected or redirected through the provider that offered them. Device, player,
 * endpoint and command requests go to the first provider able to serve them.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ProviderPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.ServiceUnavailableException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProviderManager;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The one call manager: knows the call service providers that were loaded, keeps the calls they
 * run, and hands every provider event to the calls and to the call listeners.
 */
public class CallManagerImpl implements CallManagerInternal {
	private static final Logger LOGGER = Logger.getLogger(CallManagerImpl.class.getName());
	/**
	 * Created once when the class loads; every caller shares it through getInstance.
	 */
	private static final CallManagerImpl INSTANCE = new CallManagerImpl();

	/**
	 * Copy-on-write; the order of addition decides which provider serves "first provider"
	 * requests.
	 */
	private final List<CallServiceProvider> _providers = new CopyOnWriteArrayList<CallServiceProvider>();
	/** provider ids (ServiceProviderId of their properties) to providers */
	private final Map<String, CallServiceProvider> _providerIds = Collections.synchronizedMap(new HashMap<String, CallServiceProvider>());
	/**
	 * Call id to call; entries leave on the call's callTerminated event or on destroy.
	 */
	private final Map<String, CallImpl> _calls = Collections.synchronizedMap(new HashMap<String, CallImpl>());
	/** incoming calls not yet answered: call id to the provider that announced it */
	/** Events of calls being placed that came before the provider's startCall returned, and how many are being placed. */
	private final Map<String, List<CallEvent>> _early = new HashMap<String, List<CallEvent>>();
	/**
	 * Number of startCall invocations in progress, guarded by the _early lock; events for unknown
	 * calls are buffered only while it is above zero.
	 */
	private int _placing;
	/**
	 * Offered call id to the provider that sent incomingCall; answering, rejecting or
	 * callTerminated removes the entry.
	 */
	private final Map<String, CallServiceProvider> _incoming = Collections.synchronizedMap(new HashMap<String, CallServiceProvider>());
	/** The offered calls that are telephone calls (the incoming event says so). */
	private final java.util.Set<String> _incomingTelephone = Collections.synchronizedSet(new java.util.HashSet<String>());
	private final List<CallListener> _listeners = new CopyOnWriteArrayList<CallListener>();
	/**
	 * The first initialization failure since the last initialize(); null when every provider
	 * started.
	 */
	private Exception _unavailableCause;
	private int _incomingCallTimeoutSeconds;
	private String _audioPort;
	private String _videoPort;

	public static CallManagerImpl getInstance() {
		return INSTANCE;
	}

	/** Called by each call service provider when it is created; its events come here from then on. */
	public void addProvider(final CallServiceProvider provider) {
		// A provider already in the list, by equals, is not added or subscribed again.
		if (_providers.contains(provider))
			return;
		_providers.add(provider);
		try {
			// A failure to subscribe is only logged; the provider remains in the list.
			provider.addListener(new CallListener() {
				public void processCallEvent(CallEvent event) {
					handleProviderEvent(provider, event);
				}
			});
		} catch (TelephonyServiceException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
	}

	void handleProviderEvent(CallServiceProvider provider, CallEvent event) {
		// A provider is mapped only when its properties carry ServiceProviderId; a later event
		// with the same id replaces the mapping.
		if (event instanceof ProviderPropertiesEvent) {
			ProviderPropertiesEvent ppe = (ProviderPropertiesEvent) event;
			String id = ppe.getProperties() == null ? null : ppe.getProperties().getProperty("ServiceProviderId"); //$NON-NLS-1$
			if (id != null)
				_providerIds.put(id, provider);
			ProviderFactory.getInstance().handleProviderProperties(ppe);
		} else if (event instanceof ServiceEvent && !(event instanceof ServiceErrorEvent)) {
			ProviderFactory.getInstance().handleServiceEvent((ServiceEvent) event);
		} else if (event instanceof IncomingCallEvent && "incomingCall".equals(event.getEventType())) { //$NON-NLS-1$
			// The provider is recorded so the call can later be answered, rejected or redirected
			// through it, and createCall knows it is offered.
			_incoming.put(event.getCallId(), provider);
			if (((IncomingCallEvent) event).isTelephoneCall())
				_incomingTelephone.add(event.getCallId());
		}
		// Every event with a call id, of any kind, goes to the call of that id when there is one.
		CallImpl call = event.getCallId() == null ? null : _calls.get(event.getCallId());
		if (call != null)
			call.handleEvent(event);
		else if (event.getCallId() != null)
			synchronized (_early) {
				if (_placing > 0)
					_early.computeIfAbsent(event.getCallId(), k -> new ArrayList<CallEvent>()).add(event);
			}
		// Cleanup comes after the call handled callTerminated, so it still sets its ended flag;
		// afterwards getCall no longer finds it.
		if ("callTerminated".equals(event.getEventType())) { //$NON-NLS-1$
			_incoming.remove(event.getCallId());
			_incomingTelephone.remove(event.getCallId());
			_calls.remove(event.getCallId());
		}
		// The manager's listeners get every event after the call has updated its state; an
		// exception from one is logged and the rest still run.
		for (CallListener l : _listeners) {
			try {
				l.processCallEvent(event);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/** The published description of a call service provider in a community (else in any), or null. */
	ServiceProvider getServiceProvider(CallServiceProvider provider, String communityId) {
		// Iterating a synchronized map's view needs its lock. The provider is found by identity;
		// its description for the community wins, else the one for any community.
		synchronized (_providerIds) {
			for (Map.Entry<String, CallServiceProvider> e : _providerIds.entrySet()) {
				if (e.getValue() == provider) {
					ServiceProviderManager mgr = ProviderFactory.getInstance().createServiceProviderManager();
					ServiceProvider sp = communityId == null ? null : mgr.getProvider(e.getKey(), communityId);
					return sp != null ? sp : mgr.getProvider(e.getKey());
				}
			}
		}
		return null;
	}

	/** The call service providers known, in the order they came. */
	public List<CallServiceProvider> getProviders() {
		return new ArrayList<CallServiceProvider>(_providers);
	}

	public void addListener(CallListener listener) {
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void removeListener(CallListener listener) {
		_listeners.remove(listener);
	}

	/** Starts every provider; the first failure is kept as the cause of an unavailable service. */
	public void initialize() throws TelephonyServiceException {
		// Cleared so the cause reflects only this round of starts.
		_unavailableCause = null;
		for (CallServiceProvider p : _providers)
			initialize(p);
	}

	/** Starts one provider (also as the service hub loads it); a failure is kept as the cause of an unavailable service. */
	public void initialize(CallServiceProvider p) {
		try {
			p.initialize();
		} catch (TelephonyServiceException e) {
			// Only the first failure is kept; later ones are only logged.
			if (_unavailableCause == null)
				_unavailableCause = e;
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
	}

	public void destroy() throws TelephonyServiceException {
		for (CallServiceProvider p : _providers)
			p.destroy();
		_calls.clear();
		_incoming.clear();
	}

	/** The provider named by the options' ServiceProviderId, else the first one whose service is up. */
	CallServiceProvider getProvider(CallOptions options) throws TelephonyServiceException {
		// A ServiceProviderId in the options wins when a provider announced that id, whether or
		// not its service is up; otherwise the first available provider in the order they were
		// added is used.
		String id = options instanceof CallOptionsInternal ? ((CallOptionsInternal) options).getServiceProviderId() : null;
		if (id != null && _providerIds.get(id) != null)
			return _providerIds.get(id);
		for (CallServiceProvider p : _providers)
			if (p.isServiceAvailable())
				return p;
		throw new ServiceUnavailableException(Errors.telephone_service_unavailable);
	}

	/** Places a call to the addresses through the provider the options name. */
	public Call startCall(List addresses, CallOptions options, CallListener listener) throws TelephonyServiceException {
		CallServiceProvider provider = getProvider(options);
		// The expected addresses are set on the options before the provider starts the call.
		if (options instanceof CallOptionsInternal)
			((CallOptionsInternal) options).setExpectedAddresses(addresses);
		CallId callId;
		List<CallEvent> early;
		// Raising the count before the provider's startCall lets events it fires during startCall
		// be buffered.
		synchronized (_early) {
			_placing++;
		}
		CallImpl call;
		try {
			callId = provider.startCall(addresses, options);
			call = new CallImpl(callId, provider, options, true);
			// The caller's listener is added before the call is registered, so it also hears the
			// replayed early events.
			if (listener != null)
				call.addListener(listener);
			synchronized (_early) {
				// The call enters _calls and its buffered events are taken out under the same lock
				// that buffering uses.
				_calls.put(callId.getId(), call);
				early = _early.remove(callId.getId());
			}
		} finally {
			// Runs also when startCall throws; once the last placement finishes every buffered
			// list is cleared, since ids without a call are not claimed.
			synchronized (_early) {
				_placing--;
				if (_placing == 0)
					_early.clear();
			}
		}
		// what the provider told of the call while placing it (its parties, their connecting)
		if (early != null)
			for (CallEvent event : early)
				call.handleEvent(event);
		return call;
	}

	/** The call of an incoming call id, made when first asked for. */
	public Call createCall(String callId) {
		// Check and create under the map's lock, so two callers asking for the same offered call
		// get the same object; null when the id is neither a call nor offered.
		synchronized (_calls) {
			CallImpl call = _calls.get(callId);
			if (call == null && _incoming.get(callId) != null) {
				CallId id = new CallId(callId, null);
				id.setIsTelephoneCall(_incomingTelephone.contains(callId)); // as the call windows ask of it (a telephone call is forwarded, not a chat)
				// Default options and the incoming direction; answering later replaces the
				// options.
				call = new CallImpl(id, _incoming.get(callId), CallFactory.getInstance().createCallOptions(), false);
				_calls.put(callId, call);
			}
			return call;
		}
	}

	public Call connectIncomingCall(String callId, CallOptions options, CallListener listener) throws TelephonyServiceException {
		// Removing first means a second answer or a reject of the same id finds nothing and throws
		// unknown_call.
		CallServiceProvider provider = _incoming.remove(callId);
		if (provider == null)
			throw new TelephonyServiceException(Errors.unknown_call);
		CallId id = provider.connectIncomingCall(callId, options);
		// A call made earlier by createCall is kept, with its listeners, and takes the answer's id
		// and options; otherwise a new call is put under the id the provider returned.
		CallImpl call = _calls.get(callId);
		if (call == null) {
			call = new CallImpl(id, provider, options, false);
			_calls.put(id.getId(), call);
		} else {
			call.connected(id, options);
		}
		if (listener != null)
			call.addListener(listener);
		return call;
	}

	public void rejectIncomingCall(String callId) throws TelephonyServiceException {
		// Removed before the provider is asked, as in connectIncomingCall.
		CallServiceProvider provider = _incoming.remove(callId);
		if (provider == null)
			throw new TelephonyServiceException(Errors.unknown_call);
		provider.rejectIncomingCall(callId);
	}

	/** The call is forgotten once the redirect is done (its callTerminated): a redirect that fails leaves it ringing. */
	public void redirectIncomingCall(String callId, Address address) throws TelephonyServiceException {
		CallServiceProvider provider = _incoming.get(callId);
		if (provider == null)
			throw new TelephonyServiceException(Errors.unknown_call);
		provider.redirectIncomingCall(callId, address);
	}

	/** Calls a number through the first provider that is up. */
	public void startUiCall(String number) {
		// Failures, including no available provider, are only logged; nothing reaches the caller.
		Address address = CallFactory.getInstance().createAddress();
		address.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(number));
		CallOptionsInternal options = (CallOptionsInternal) CallFactory.getInstance().createCallOptions();
		options.setTelephoneCall(true);
		List<Address> addresses = new ArrayList<Address>();
		addresses.add(address);
		try {
			startCall(addresses, options, null);
		} catch (TelephonyServiceException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
	}

	public void startUiCall(com.ibm.collaboration.realtime.people.Person[] persons, CallOptions options)
			throws InvalidParameterException, TelephonyServiceException {
		// Null or empty input is refused before any provider is chosen.
		if (persons == null || persons.length == 0)
			throw new InvalidParameterException(Errors.unknown_call);
		List<Address> addresses = new ArrayList<Address>();
		for (com.ibm.collaboration.realtime.people.Person p : persons)
			addresses.add(TelephonyCoreUtil.createAddress(p, false));
		// Options the caller gives are used as they are; only missing options default to a
		// telephone call.
		if (options == null) {
			options = CallFactory.getInstance().createCallOptions();
			((CallOptionsInternal) options).setTelephoneCall(true);
		}
		startCall(addresses, options, null);
	}

	public Call getCall(String callId) {
		return _calls.get(callId);
	}

	/** The connected call that is not on hold. */
	public Call getActiveCall() {
		// The first match in the snapshot; with several connected calls not on hold, which one
		// comes first follows the hash map's order.
		for (Call call : snapshot())
			if (call.isConnected() && !call.isPaused())
				return call;
		return null;
	}

	public List getConnectedCalls() {
		List<Call> list = new ArrayList<Call>();
		for (Call call : snapshot())
			if (call.isConnected())
				list.add(call);
		return list;
	}

	private List<CallImpl> snapshot() {
		// A copy taken under the map's lock, because iterating a synchronized map's view needs it.
		synchronized (_calls) {
			return new ArrayList<CallImpl>(_calls.values());
		}
	}

	public boolean isCapabilitySupported(String capability) {
		// True when any provider supports the capability.
		for (CallServiceProvider p : _providers)
			if (p.isCapabilitySupported(capability))
				return true;
		return false;
	}

	public boolean isServiceAvailable() {
		for (CallServiceProvider p : _providers)
			if (p.isServiceAvailable())
				return true;
		return false;
	}

	public Exception getServiceUnavailableCause() {
		return _unavailableCause;
	}

	public List getEndpoints() throws TelephonyServiceException {
		List list = new ArrayList();
		// Unavailable providers contribute nothing; the lists of the others are concatenated in
		// provider order.
		for (CallServiceProvider p : _providers)
			if (p.isServiceAvailable() && p.getEndpoints() != null)
				list.addAll(p.getEndpoints());
		return list;
	}

	/** The endpoints that an available provider reports gone. */
	public List<com.ibm.collaboration.realtime.telephony.EndpointDescriptor> getObsoleteEndpoints(List<com.ibm.collaboration.realtime.telephony.EndpointDescriptor> endpoints) throws TelephonyServiceException {
		List list = new ArrayList();
		for (CallServiceProvider p : _providers) {
			// An unavailable provider, or one that returns null, contributes nothing.
			List obsolete = p.isServiceAvailable() ? p.getObsoleteEndpoints(endpoints) : null;
			if (obsolete != null)
				list.addAll(obsolete);
		}
		return list;
	}

	/** Hands the endpoints to each available provider that keeps them. */
	public void saveEndpoints(List endpoints) throws TelephonyServiceException {
		for (CallServiceProvider p : _providers) {
			try {
				// UnsupportedCapabilityException only skips that provider; any other exception
				// stops the loop and reaches the caller.
				if (p.isServiceAvailable())
					p.saveEndpoints(endpoints);
			} catch (UnsupportedCapabilityException e) {
				// keeps no endpoints
			}
		}
	}

	/** Tells each available provider that routes calls of the user's preferred devices. */
	public void setPreferredEndpoint(com.ibm.collaboration.realtime.telephony.EndpointDescriptor endpoint,
			com.ibm.collaboration.realtime.telephony.EndpointDescriptor otherEndpoint, boolean changedManually) throws TelephonyServiceException {
		for (CallServiceProvider p : _providers) {
			try {
				if (p.isServiceAvailable())
					p.setPreferredEndpoint(endpoint, otherEndpoint, changedManually);
			} catch (UnsupportedCapabilityException e) {
				// routes no calls by preferred device
			}
		}
	}

	/** The device controller of the first provider that has one. */
	public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException {
		for (CallServiceProvider p : _providers) {
			try {
				// Providers returning null or throwing UnsupportedCapabilityException are passed
				// over; none left gives UnsupportedCapabilityException.
				AudioVideoDeviceController c = p.getAudioVideoDeviceController();
				if (c != null)
					return c;
			} catch (UnsupportedCapabilityException e) {
				// next provider
			}
		}
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException {
		for (CallServiceProvider p : _providers) {
			try {
				PhoneDeviceController c = p.getPhoneDeviceController();
				if (c != null)
					return c;
			} catch (UnsupportedCapabilityException e) {
				// next provider
			}
		}
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/**
	 * The audio player of the active call's provider; outside a call (e.g. a sound tried on the
	 * Sound Alerts page), the first provider's that has one.
	 */
	public MediaPlayer getAudioPlayer() throws TelephonyServiceException {
		// With an active call, its own provider is asked with its CallId, and exceptions from that
		// path are not caught.
		CallImpl call = (CallImpl) getActiveCall();
		if (call != null)
			return call.getRealCallServiceProvider().getAudioPlayer(call.getCallId());
		for (CallServiceProvider p : _providers) {
			try {
				// A null CallId asks for a player outside any call.
				MediaPlayer player = p.getAudioPlayer(null);
				if (player != null)
					return player;
			} catch (UnsupportedCapabilityException e) {
				// next provider
			}
		}
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	/** Runs a command at the first provider that takes commands. */
	public Object executeCommand(String command, Object[] args) throws TelephonyServiceException {
		// The first provider that supports "executeCommand" runs it, with no call or participant
		// id.
		for (CallServiceProvider p : _providers)
			if (p.isCapabilitySupported("executeCommand")) //$NON-NLS-1$
				return p.executeCommand(command, args, null, null);
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);
	}

	public void setIncomingCallTimeoutSeconds(int seconds) {
		_incomingCallTimeoutSeconds = seconds;
	}

	public void setAudioPort(String port) {
		_audioPort = port;
	}

	public void setVideoPort(String port) {
		_videoPort = port;
	}
}
