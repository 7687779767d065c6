package com.ibm.collaboration.realtime.telephony.internal.endpoint;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceListener;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's endpoints (phones, video devices, voicemail) by key, the preferred one, and the
 * computer: one "proxy computer" entry stands for the soft phone or A/V client of whichever
 * service a call goes through. The soft phones come from the services' "typeSoftphone"
 * availability events.
 */
public class EndpointManagerInternal {
	private static final String STI_PROVIDER = "com.ibm.collaboration.realtime.telephony.sti.service"; //$NON-NLS-1$
	private static final String FPCC_PROVIDER = "com.ibm.collaboration.realtime.telephony.sipphone"; //$NON-NLS-1$
	private static final String AV_PROVIDER = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService"; //$NON-NLS-1$

	/**
	 * Keeps insertion order, which getEndpoints returns. Iterating a synchronized map needs a lock
	 * on the map itself, as getEndpoints does. The proxy computer is never in this map.
	 */
	protected static Map<String, EndpointDescriptor> _endpoints = Collections.synchronizedMap(new LinkedHashMap<String, EndpointDescriptor>());
	protected static EndpointDescriptor _proxyComputer;
	protected static String _preferredEndpointKey;
	/**
	 * Set when an endpoint is actually removed; nothing here clears it.
	 */
	protected static boolean _settingsModified;
	/** computer endpoints of the services, by provider id and community */
	private static final Map<String, EndpointDescriptorImpl> _computers = Collections.synchronizedMap(new HashMap<String, EndpointDescriptorImpl>());
	private static boolean _initialized;

	/** Makes the proxy computer and starts following the services' soft phones; once. */
	public static synchronized void initialize() {
		// The check sits inside the synchronized method, so only the first call registers the
		// listener; a second listener would handle each event twice.
		if (_initialized)
			return;
		_initialized = true;
		EndpointDescriptorImpl computer = new EndpointDescriptorImpl(EndpointDescriptorImpl.PROXY_COMPUTER_KEY);
		computer.setIsComputer(true);
		computer.setIsUserDefined(false);
		computer.setLabel(Messages.computer);
		computer.setDescription(Messages.computer); // what lists of devices show for it, as it has no number
		// Unavailable until some service reports a soft phone available.
		computer.setIsAvailable(false);
		_proxyComputer = computer;
		ProviderFactory.getInstance().createServiceProviderManager().addServiceListener(new ServiceListener() {
			public void handleServiceAvailable(ServiceEvent event) {
				softphoneChanged(event, true);
			}

			public void handleServiceUnavailable(ServiceEvent event) {
				softphoneChanged(event, false);
			}

			public void handleServiceUpdated(ServiceEvent event) {
				// the endpoints do not change with the providers' properties
			}
		});
	}

	/**
	 * Only "typeSoftphone" events count. A service's computer entry is never removed, only marked
	 * unavailable.
	 */
	static void softphoneChanged(ServiceEvent event, boolean available) {
		if (event == null || !"typeSoftphone".equals(event.getServiceType())) //$NON-NLS-1$
			return;
		// A null community gives the key "p@null" for provider "p".
		String key = event.getProviderId() + "@" + event.getCommunityId(); //$NON-NLS-1$
		EndpointDescriptorImpl computer = _computers.get(key);
		// An entry is made only on an available event; an unavailable event for an unknown service
		// just recomputes the proxy's availability.
		if (computer == null && available) {
			computer = new EndpointDescriptorImpl(key);
			computer.setIsComputer(true);
			computer.setIsUserDefined(false);
			computer.setLabel(Messages.computer);
			computer.setDescription(Messages.computer);
			_computers.put(key, computer);
		}
		if (computer != null) {
			if (event.getAddressUri() != null) {
				computer.setAddressUri(event.getAddressUri());
				computer.setDisplayValue(event.getAddressUri()); // the soft phone's number, which lists show beside the label
				if (available)
					_proxyComputer.setDisplayValue(event.getAddressUri());
			}
			if (STI_PROVIDER.equals(event.getProviderId()))
				computer.setSutAddressUri(event.getAddressUri());
			computer.setIsAvailable(available);
		}
		// The proxy computer is available while any service computer is.
		if (_proxyComputer instanceof EndpointDescriptorImpl)
			((EndpointDescriptorImpl) _proxyComputer).setIsAvailable(isAnyComputerAvailable());
	}

	private static boolean isAnyComputerAvailable() {
		// Iteration over a synchronized map needs the map's own lock.
		synchronized (_computers) {
			for (EndpointDescriptorImpl c : _computers.values())
				if (c.isAvailable())
					return true;
		}
		return false;
	}

	/** The proxy computer first, then the other endpoints in the order they were added. */
	public static List getEndpoints() {
		// A fresh list each call, so callers may add to it (getEndpointForAddressUri does) without
		// touching _endpoints.
		List<EndpointDescriptor> list = new ArrayList<EndpointDescriptor>();
		if (_proxyComputer != null)
			list.add(_proxyComputer);
		synchronized (_endpoints) {
			list.addAll(_endpoints.values());
		}
		return list;
	}

	public static EndpointDescriptor getEndpoint(String key) {
		if (key == null)
			return null;
		// The proxy computer is looked up by key before the map, since the map never holds it.
		if (_proxyComputer != null && key.equals(_proxyComputer.getKey()))
			return _proxyComputer;
		return _endpoints.get(key);
	}

	public static void removeEndpoint(String key) {
		// Only an actual removal marks the settings modified.
		if (_endpoints.remove(key) != null)
			_settingsModified = true;
	}

	public static EndpointDescriptor getPreferredEndpoint() {
		// With no preferred key set, this is null.
		return getEndpoint(_preferredEndpointKey);
	}

	public static boolean isProxyComputerEndpointKey(String key) {
		return EndpointDescriptorImpl.PROXY_COMPUTER_KEY.equals(key);
	}

	public static boolean isComputerAvailable() {
		return _proxyComputer != null && _proxyComputer.isAvailable();
	}

	private static EndpointDescriptor getComputer(String providerId, String communityId) {
		// With a community, an exact key lookup. Without one, the first key starting with
		// providerId + "@" wins; HashMap order makes that arbitrary when the provider serves
		// several communities.
		if (communityId != null)
			return _computers.get(providerId + "@" + communityId); //$NON-NLS-1$
		synchronized (_computers) {
			for (Map.Entry<String, EndpointDescriptorImpl> e : _computers.entrySet())
				if (e.getKey().startsWith(providerId + "@")) //$NON-NLS-1$
					return e.getValue();
		}
		return null;
	}

	/** The soft phone the unified-telephony server knows, in whichever community. */
	public static EndpointDescriptor getSUTComputerEndpoint() {
		return getComputer(STI_PROVIDER, null);
	}

	/** The SIP soft phone of a community. */
	public static EndpointDescriptor getFPCCComputerEndpoint(String communityId) {
		return getComputer(FPCC_PROVIDER, communityId);
	}

	/** The A/V client of a community; the proxy computer when that community has none. */
	public static EndpointDescriptor getAvComputerEndpoint(String communityId) {
		EndpointDescriptor computer = getComputer(AV_PROVIDER, communityId);
		return computer != null ? computer : _proxyComputer;
	}

	/** The endpoint itself, or for the proxy computer the computer of the provider in the community (null if none). */
	public static EndpointDescriptor mapProxyComputerEndpoint(EndpointDescriptor endpoint, String providerId, String communityId) {
		if (endpoint == null || !isProxyComputerEndpointKey(endpoint.getKey()))
			return endpoint;
		// Null when the provider has no computer there; getMappedEndpoints then drops the entry.
		return getComputer(providerId, communityId);
	}

	/** The endpoints as the provider sees them: the proxy computer replaced by the provider's computer. */
	public static List<EndpointDescriptor> getMappedEndpoints(String providerId, String communityId) {
		List<EndpointDescriptor> list = new ArrayList<EndpointDescriptor>();
		// getEndpoints returns a raw List holding only EndpointDescriptors, hence the unchecked
		// cast.
		for (EndpointDescriptor e : (List<EndpointDescriptor>) getEndpoints()) {
			EndpointDescriptor mapped = mapProxyComputerEndpoint(e, providerId, communityId);
			if (mapped != null)
				list.add(mapped);
		}
		return list;
	}

	public static EndpointDescriptor getEndpointForAddressUri(String addressUri) {
		return getEndpointForAddressUri(addressUri, false);
	}

	/**
	 * The endpoint (or service computer) with the address; phone numbers match as the telephony
	 * server link's number matcher says, or only when equal with exactMatch.
	 */
	public static EndpointDescriptor getEndpointForAddressUri(String addressUri, boolean exactMatch) {
		if (addressUri == null)
			return null;
		// The service computers are added to this copy because the proxy computer has no address
		// of its own and would never match.
		List<EndpointDescriptor> all = getEndpoints();
		synchronized (_computers) {
			all.addAll(_computers.values());
		}
		for (EndpointDescriptor e : all) {
			String uri = e.getAddressUri();
			if (uri == null)
				continue;
			// A case-insensitive equal address wins first. Entries are tried in order: proxy
			// computer, user endpoints, then service computers.
			if (uri.equalsIgnoreCase(addressUri))
				return e;
			// Number matching applies only when the stored address is neither SIP nor H.323 and
			// the address asked for is a phone number.
			if (!TelephonyCoreUtil.isSipUri(uri) && !TelephonyCoreUtil.isH323Uri(uri) && TelephonyCoreUtil.isPhoneNumber(addressUri)
					&& TelephonyCoreUtil.isSamePhoneNumber(uri, addressUri, null, exactMatch))
				return e;
		}
		return null;
	}
}
