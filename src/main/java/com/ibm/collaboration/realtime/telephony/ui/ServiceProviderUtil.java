package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProviderManager;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.icu.text.MessageFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

public class ServiceProviderUtil {

	private static final String				sourceClass	= ServiceProviderUtil.class.getName();

	private static final Logger				logger		= Logger.getLogger(sourceClass);

	/**
	 * Get the service provider used for audio.
	 * 
	 * @param endpoint
	 *            The endpoint for which to get the provider.
	 * @return the service provider.
	 */
	public static ServiceProvider getAudioServiceProvider(EndpointDescriptor endpoint, String fromCommunityId) {

		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "getAudioServiceProvider", new Object[] { endpoint, fromCommunityId });

		String providerId = getAudioServiceProviderId(endpoint);

		ServiceProvider provider = null;
		if (providerId != null) {
			ServiceProviderManager providerManager = ProviderFactory.getInstance().createServiceProviderManager();
			provider = providerManager.getProvider(providerId, fromCommunityId);
			// No provider matched the community. Other providers fall back to the community-less
			// lookup, but the internal provider is only returned for a matching community and
			// otherwise stays null.
			if (provider == null) {
				if (!isInternalConferencingProvider(providerId)) {
					provider = providerManager.getProvider(providerId);
				}
			}
		}

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "getAudioServiceProvider", provider);

		return provider;
	}

	public static ServiceProvider getInternalConferencingProvider() {
		return ProviderFactory.getInstance().createServiceProviderManager()
				.getProvider("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService");
	}

	/**
	 * Get the service provider used for video.
	 * 
	 * @param endpoint
	 *            The endpoint for which to get the provider.
	 * @return the service provider.
	 */
	public static ServiceProvider getVideoServiceProvider(EndpointDescriptor endpoint, String fromCommunityId) {

		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "getVideoServiceProvider", new Object[] { fromCommunityId });

		String providerId = getVideoServiceProviderId(endpoint);

		ServiceProviderManager providerManager = ProviderFactory.getInstance().createServiceProviderManager();
		// Unlike the audio lookup there is no fallback without a community, so a null providerId
		// or unknown community yields whatever the manager returns for it.
		ServiceProvider provider = providerManager.getProvider(providerId, fromCommunityId);

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "getVideoServiceProvider", provider);

		return provider;
	}

	/**
	 * Get the service provider id used for audio.
	 * 
	 * @param endpoint
	 *            The endpoint for which to get the provider.
	 * @return the service provider id.
	 */
	public static String getAudioServiceProviderId(EndpointDescriptor endpoint) {
		return getPreferredServiceProviderId(endpoint, false);
	}

	/**
	 * Get the service provider id used for video.
	 * 
	 * @param endpoint
	 *            The endpoint for which to get the provider.
	 * @return the service provider id.
	 */
	public static String getVideoServiceProviderId(EndpointDescriptor endpoint, Person[] people) {
		String providerId = getPreferredServiceProviderId(endpoint, true);
		// Only the SUT Lite override applies to video; FPCC is audio only.
		if (people != null && people.length == 1) {
			String dirNumber = getDirectoryTelephoneNumber(people[0]);
			if (isSutLiteOverride(providerId, dirNumber)) {
				providerId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
			}
		}
		return providerId;
	}

	/**
	 * Get the service provider id used for video.
	 * 
	 * @param endpoint
	 *            The endpoint for which to get the provider.
	 * @return the service provider id.
	 */
	public static String getVideoServiceProviderId(EndpointDescriptor endpoint) {
		return getPreferredServiceProviderId(endpoint, true);
	}

	public static boolean isInternalAVAvailable() {
		ServiceProviderManager providerManager = ProviderFactory.getInstance().createServiceProviderManager();

		List<ServiceProvider> providers = providerManager.getProviders();
		// Matches on id alone, without checking validity or community permission.
		for (Iterator iter = providers.iterator(); iter.hasNext();) {
			ServiceProvider serviceProvider = (ServiceProvider) iter.next();
			// if there exists an internal conference provider service advertised at all
			if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(serviceProvider.getId()))
				return true;
		}
		return false;
	}

	public static boolean isExternalSIPSupported() {
		for (ServiceProvider provider : (List<ServiceProvider>) ProviderFactory.getInstance().createServiceProviderManager().getProviders()) {
			// The internal provider is excluded even if it supports SIP URIs.
			if (!"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(provider.getId())) {
				if (provider.isSipUriSupported())
					return true;
			}
		}
		return false;
	}

	public static boolean isThirdPartyProviderAvailable(boolean considerSti) {
		ServiceProviderManager providerManager = ProviderFactory.getInstance().createServiceProviderManager();
		List<ServiceProvider> providers = providerManager.getProviders();
		for (ServiceProvider provider : providers) {
			if (considerSti) {
				// With considerSti, the STI provider is not counted as a third party either.
				if (!"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(provider.getId())) {
					if (!"com.ibm.collaboration.realtime.telephony.sti.service".equals(provider.getId()))
						return true;
				}
			}
			else {
				if (!"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(provider.getId()))
					return true;
			}
		}
		return false;
	}

	public static boolean isTelephonyAvailable(boolean considerSti) {
		ServiceProviderManager providerManager = ProviderFactory.getInstance().createServiceProviderManager();
		List<ServiceProvider> providers = providerManager.getProviders();
		for (ServiceProvider provider : providers) {
			if (considerSti) {
				if (provider.isTelephonyAvailable())
					return true;
			}
			else {
				if (provider.isTelephonyAvailable())
					return true;
			}
		}
		return false;
	}

	public static boolean isThirdPartyProviderAvailableExceptFpcc() {
		ServiceProviderManager providerManager = ProviderFactory.getInstance().createServiceProviderManager();
		List<ServiceProvider> providers = providerManager.getProviders();
		for (ServiceProvider provider : providers) {
			if (!"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(provider.getId())) {
				// The sipphone provider is not counted as a third party here.
				if (!"com.ibm.collaboration.realtime.telephony.sipphone".equals(provider.getId()))
					return true;
			}
		}
		return false;
	}

	public static boolean isSUTLiteVideoAllowed() {
		// Video must be allowed for the internal provider, and its community must have SUT Lite
		// enabled.
		for (ServiceProvider internalVideoProvider : findAllowed("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", true)) {
			boolean sutLiteEnabled = CommunityAdapter.isSutLiteEnabled(internalVideoProvider.getCommunityId());
			if (sutLiteEnabled)
				return true;
		}
		return false;
	}

	/**
	 * Check if 3rd party video chat is allowed.
	 * 
	 * @return true if 3rd party video chat is allowed.
	 */
	public static boolean isThirdPartyVideoAllowed() {
		for (ServiceProvider videoProvider : findAllowed(null, true)) {
			if (!"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(videoProvider.getId()))
				return true;
		}
		return false;
	}

	/**
	 * Check if telephony through a provider other than the internal conferencing provider is allowed.
	 * 
	 * @return true if such telephony is allowed.
	 */
	public static boolean isNonSutLiteTelephonyAllowed() {
		for (ServiceProvider provider : findAllowed(null, true)) {
			// check if telephony is supported by this provider and it is not the internal conferencing provider
			if (provider.isTelephonyAvailable() && !"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(provider.getId()))
				return true;
		}
		return false;
	}

	public static boolean isThirdPartyAllowed() {

		// The internal id is excluded for both video and audio.
		String internalVideoProviderId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
		// any allowed video providers that are not the internal provider?
		for (ServiceProvider videoProvider : findAllowed(null, true)) {
			if (!internalVideoProviderId.equals(videoProvider.getId()))
				return true;
		}
		// any allowed audio providers that are not the internal provider?
		for (ServiceProvider audioProvider : findAllowed(null, false)) {
			if (!internalVideoProviderId.equals(audioProvider.getId()))
				return true;
		}

		return false;
	}

	/**
	 * Returns an array of provider ids for all allowed service providers.
	 */
	public static String[] getServiceProviderIds() {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "getServiceProviderIds");

		// Find all providers that are allowed
		ServiceProviderManager providerManager = ProviderFactory.getInstance().createServiceProviderManager();
		List<ServiceProvider> providers = providerManager.getProviders();
		List<String> providerIds = new ArrayList<String>();
		for (ServiceProvider serviceProvider : providers) {
			boolean allowed = false;
			// Invalid providers are skipped even if the community would allow them.
			if (serviceProvider.isValid()) {
				allowed = isAllowed(serviceProvider, false) || isAllowed(serviceProvider, true);
			}
			if (allowed) {
				// One id can be offered by several communities, so it is listed only once.
				if (!providerIds.contains(serviceProvider.getId()))
					providerIds.add(serviceProvider.getId());
			}
		}

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "getServiceProviderIds", providerIds);

		return providerIds.toArray(new String[providerIds.size()]);

	}

	/**
	 * Returns an array of provider ids for service providers that are allowed for audio.
	 */
	public static String[] getAudioServiceProviderIds() {
		return getServiceProviderIds(false);
	}

	/**
	 * Returns an array of provider ids for service providers that are allowed for video.
	 */
	public static String[] getVideoServiceProviderIds() {
		return getServiceProviderIds(true);
	}

	/**
	 * Returns a service provider object for the provider id and community id.
	 */
	public static ServiceProvider getServiceProvider(String providerId, String fromCommunityId) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "getServiceProvider", new Object[] { providerId, fromCommunityId });

		ServiceProviderManager spm = ProviderFactory.getInstance().createServiceProviderManager();

		// Falls back to the lookup without a community when none matches the given community.
		ServiceProvider sp = spm.getProvider(providerId, fromCommunityId);
		if (sp == null)
			sp = spm.getProvider(providerId);

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "getServiceProvider", sp);

		return sp;

	}

	public static ServiceProvider getProvider(String providerId, String communityId) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "getProvider", new Object[] { providerId, communityId });

		ServiceProvider serviceProvider = ProviderFactory.getInstance().createServiceProviderManager().getProvider(providerId, communityId);
		if (serviceProvider == null)
			serviceProvider = ProviderFactory.getInstance().createServiceProviderManager().getProvider(providerId);

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "getProvider", serviceProvider);

		return serviceProvider;
	}

	public static boolean isInternalConferencingProvider(String providerId) {
		return "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId);
	}

	public static boolean isInternalConferencingProviderAvailable() {
		// The provider must be valid and also allowed for audio; video permission alone is not
		// enough.
		if (isAvailable("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService")
				&& isAllowed("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", false))
			return true;
		else
			return false;
	}

	/**
	 * Get all the service providers that are allowed in the given community.
	 * 
	 * @param communityId
	 *            - community id to filter on
	 * @return list of service providers
	 */
	public static List<ServiceProvider> getAllowedProviders(String communityId) {
		// A null community yields an immutable empty list.
		if (communityId == null) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("communityId argument is null, returning empty list");
			return Collections.emptyList();
		}

		// Find all providers that are allowed
		ServiceProviderManager providerManager = ProviderFactory.getInstance().createServiceProviderManager();
		List<ServiceProvider> providers = providerManager.getProviders(communityId);

		// Keep only the providers allowed for audio or video
		List<ServiceProvider> allowedProviders = new ArrayList<ServiceProvider>();
		for (ServiceProvider serviceProvider : providers) {
			if (isAllowed(serviceProvider, false) || isAllowed(serviceProvider, true))
				allowedProviders.add(serviceProvider);
		}

		return allowedProviders;
	}

	/**
	 * Get a community that uses the given service provider.
	 * 
	 * @param serviceProviderId
	 *            Service provider id.
	 * @return The community id.
	 */
	public static String getServiceProviderCommunityId(String serviceProviderId) {
		return getServiceProviderCommunityId(serviceProviderId, null);
	}

	/**
	 * Get a community that uses the given service provider.
	 * 
	 * @param serviceProviderId
	 *            Service provider id.
	 * 
	 * @param people
	 *            Person who will be involved in the conference. This can be null if it isn't known yet.
	 * 
	 * @return The community id.
	 */
	public static String getServiceProviderCommunityId(String serviceProviderId, Person[] people) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "getServiceProviderCommunityId", new Object[] { serviceProviderId, people });

		String communityId = null;

		// If explicitly calling the internal AV provider
		if (people == null) {
			// Get first community that supports SUT Lite
			if (isInternalConferencingProvider(serviceProviderId)) {
				communityId = getFirstSUTLiteCommunityId();
			}
		}
		else {
			// If making a SIP trunk call
			if (people.length > 0) {
				// A SIP trunk call goes through the SUT Lite community, not the callee's own
				// community.
				if (isSIPTrunkCall(serviceProviderId, people))
					// Get community that supports SUT Lite
					communityId = getFirstSUTLiteCommunityId();
				else
					// Get the community id from the first person
					communityId = people[0].getCommunityId();
			}
		}

		// Get the community id from the service provider
		ServiceProvider serviceProvider = getProvider(serviceProviderId, communityId);
		if (serviceProvider != null) {
			communityId = serviceProvider.getCommunityId();
		}

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "getServiceProviderCommunityId", communityId);

		return communityId;
	}

	/**
	 * Checks if the community preferences allow the use of this service provider for audio or video.
	 * 
	 * @param sp
	 *            the service provider to check
	 * @param video
	 *            - true when checking for video, false for audio calls
	 * @return true if community allows the use of the service provider, false otherwise
	 */
	public static boolean isAllowed(ServiceProvider sp, boolean video) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "isAllowed", new Object[] { sp, Boolean.valueOf(video) });

		boolean allowed = false;

		// sp must not be null; its id and community select the rule and the community settings
		// consulted.
		String id = sp.getId();
		String communityId = sp.getCommunityId();

		// Each built-in provider has its own rule; only providers outside these three are checked
		// against the third-party community settings.
		if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(id)) {
			allowed = video ? CommunityAdapter.isAllowVideoChat(communityId) : CommunityAdapter.isAllowVoiceChat(communityId);
		}
		else if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(id)) {
			// STI is not used for video
			allowed = video ? false : CommunityAdapter.isSUTEnabled();
		}
		else if ("com.ibm.collaboration.realtime.telephony.sipphone".equals(id)) {
			// The sipphone provider is allowed for audio and video regardless of any community
			// setting.
			allowed = true;
		}
		else {
			if (video) {
				// check if provider supports video & allow 3rd party provider used for video calls
				allowed = sp.isVideoSupported() && CommunityAdapter.isAllowThirdPartyProvider(communityId)
						&& CommunityAdapter.isAllowVideoChat(communityId);
			}
			else {
				// A provider with both telephony and audio needs either telephony or voice chat
				// allowed; telephony alone needs only third-party permission; audio alone also
				// needs voice chat. A provider with neither capability is never allowed for audio.
				if (sp.isCapabilitySupported("telephony") && sp.isCapabilitySupported("audio"))
					allowed = CommunityAdapter.isAllowThirdPartyProvider(communityId)
							&& (CommunityAdapter.isAllowTelephony(communityId) || CommunityAdapter.isAllowVoiceChat(communityId));
				else if (sp.isCapabilitySupported("telephony"))
					allowed = CommunityAdapter.isAllowThirdPartyProvider(communityId);
				else if (sp.isCapabilitySupported("audio"))
					allowed = CommunityAdapter.isAllowThirdPartyProvider(communityId) && CommunityAdapter.isAllowVoiceChat(communityId);
			}
		}

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "isAllowed", Boolean.valueOf(allowed));

		return allowed;
	}

	/**
	 * Return if the addressUri in the person descriptor is supported by the service provider
	 * 
	 * @param providerId
	 *            - The service provider id
	 * @param communityId
	 *            - The community id
	 * @param endpointDescriptor
	 *            - The endpoint descriptor
	 * @return true if the addressUri type is supported, else false
	 */
	public static boolean isEndpointSupported(String providerId, String communityId, EndpointDescriptor endpointDescriptor) {
		ServiceProvider provider = getProvider(providerId, communityId);
		if (provider == null)
			return false;
		else {
			/*
			 * When STI is used, endpoints marked as non SUT are not supported.
			 */
			if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(providerId)) {
				// The cast requires that STI endpoints are EndpointDescriptorInternal instances.
				if (((EndpointDescriptorInternal) endpointDescriptor).isNonSutEndpoint())
					return false;
			}

			String uri = endpointDescriptor.getAddressUri();

			// if - tel, supported
			// if - sip, supported
			// if - H323,supported
			String scheme = uri;
			// Each scheme passes when the provider supports it or the URI is not of that scheme. A
			// URI of none of the three schemes is therefore always supported.
			if ((provider.isTelUriSupported() || !TelephonyCoreUtil.isTelUri(scheme)) && (provider.isSipUriSupported() || !TelephonyCoreUtil.isSipUri(scheme))
					&& (provider.isH323UriSupported() || !TelephonyCoreUtil.isH323Uri(scheme))) {
				return true;
			}
			else
				return false;
		}
	}

	/**
	 * Return if the addressUri in the person descriptor is supported by the service provider
	 * 
	 * @param providerId
	 *            - The service provider id
	 * @param communityId
	 *            - The community id
	 * @param endpointDescriptor
	 *            - The endpoint descriptor
	 * @param useTelephone
	 *            - A preference for telephone numbers specified. If this is true and telephone numbers are available, ensure it is
	 *            used for the endpoint
	 * @param forceAll
	 *            - if this is true, don't filter out any addressUri
	 * @return true if the addressUri type is supported, else false
	 */
	public static boolean isEndpointSupported(String providerId, String communityId, EndpointDescriptor endpointDescriptor, boolean useTelephone, boolean forceAll) {
		if (!isEndpointSupported(providerId, communityId, endpointDescriptor))
			return false;
		// When a telephone endpoint is preferred, a non-telephone device is still accepted by STI,
		// the internal provider and sipphone, but rejected by every other provider.
		if (!forceAll && useTelephone && !TelephonyCoreUtil.isTelephoneDevice(endpointDescriptor)) {
			if (!"com.ibm.collaboration.realtime.telephony.sti.service".equals(providerId)
					&& !"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId)
					&& !"com.ibm.collaboration.realtime.telephony.sipphone".equals(providerId))
				return false;
		}
		return true;
	}

	/**
	 * Return if the addressUri in the person descriptor is a telephone call
	 * 
	 * @param providerId
	 *            - The service provider id
	 * @param communityId
	 *            - The community id
	 * @param people
	 *            - The person descriptors
	 * @param endpointDescriptor
	 *            - The endpoint descriptor
	 * @return true if this is a telephone call, else false
	 */
	public static boolean isTelephoneCall(String providerId, String communityId, Person[] people, EndpointDescriptor endpointDescriptor) {
		// For the internal provider, a call counts as a telephone call only when it is a SIP trunk
		// call.
		if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId)) {
			return isSIPTrunkCall(providerId, people);
		}
		else if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(providerId))
			return true;

		ServiceProvider provider = getProvider(providerId, communityId);
		if (provider != null) {
			if (provider.isCapabilitySupported("telephony") && provider.isCapabilitySupported("audio")) {
				if (TelephonyCoreUtil.isTelephoneDevice(endpointDescriptor))
					return true;
				if (people != null) {
					// The first person flagged as a telephone number decides the result; later
					// people are not checked.
					for (Person person : people) {
						if (((PersonInternal) person).isTelephoneNumber()) {
							String number = null;

							// The contact id is preferred over the display name as the number
							// source.
							if (TelephonyCoreUtil.isPhoneNumber(person.getContactId()))
								number = person.getContactId();
							else if (TelephonyCoreUtil.isPhoneNumber(person.getDisplayName()))
								number = person.getDisplayName();

							return !TelephonyCoreUtil.isSipUri(number);
						}
					}
				}
			}
			// With no telephone device or telephone person, any provider with telephony counts as
			// a telephone call.
			return provider.isCapabilitySupported("telephony");
		}
		else
			return false;
	}

	/**
	 * Handles adding information from the preference store to the provider.
	 * 
	 * 
	 * @param serviceProviderId
	 *            - The provider which has been made available
	 */
	public static void handleProviderAvailable(String serviceProviderId, String communityId) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "handleProviderAvailable", new Object[] { serviceProviderId, communityId });

		// Add additional information for the provider, like location, client id etc, extracted from the preference store.

		if (!"com.ibm.collaboration.realtime.telephony.sti.service".equals(serviceProviderId)) {
			ServiceProvider serviceProvider = ProviderFactory.getInstance().createServiceProviderManager().getProvider(serviceProviderId, communityId);

			if (serviceProvider != null) {
				ConferenceSettings settings = serviceProvider.getConferenceSettings();

				// only if corresponding setting is not set, so values already set are not overwritten

				if (!settings.hasServiceLocation())
					settings.setServiceLocation(Preferences.getServiceLocation(serviceProviderId));

				if (isEmpty(settings.getClientId()))
					settings.setClientId(Preferences.getClientID(serviceProviderId));

				if (isEmpty(settings.getClientPassword()))
					settings.setClientPassword(Preferences.getClientPassword(serviceProviderId));

				if (isEmpty(settings.getPasscode()))
					settings.setPasscode(Preferences.getPasscode(serviceProviderId));

				// Option slots 0 to 3 are filled from preference options 1 to 4.
				for (int i = 0; i < 4; i++) {
					if (isEmpty(settings.getOptionValue(i)))
						settings.setOptionValue(i, Preferences.getOption(i + 1, serviceProviderId));
				}
			}

		}

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "handleProviderAvailable");
	}

	public static boolean isVideoAllowed() {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "isVideoAllowed");

		boolean allowed = !findAllowed(null, true).isEmpty();

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "isVideoAllowed", Boolean.valueOf(allowed));

		return allowed;
	}

	public static boolean isAudioAllowed() {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "isAudioAllowed");

		boolean allowed = !findAllowed(null, false).isEmpty();

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "isAudioAllowed", Boolean.valueOf(allowed));

		return allowed;
	}

	/**
	 * Determine if we are making a call over the telephone system through the internal conferencing provider.
	 * 
	 * @param serviceProviderId
	 *            Service provider id.
	 * @param people
	 *            Person who will be involved in the call. This can be null if it isn't known yet.
	 * @return true if this is a SIP trunk call.
	 */
	public static boolean isSIPTrunkCall(String serviceProviderId, Person[] people) {
		if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(serviceProviderId) && TelephonyCoreUtil.isSutLiteEnabled()) {
			if (people != null) {
				// Exactly one person with status 0 is required; a group call is never a SIP trunk
				// call.
				if (people.length == 1 && people[0].getStatus() == PeopleUtil.STATUS_OFFLINE)
					return true;
			}
		}
		return false;
	}

	public static boolean isFPCCCall(String providerId, Person[] people) {
		if ("com.ibm.collaboration.realtime.telephony.sipphone".equals(providerId)) {
			if (TelephonyCoreUtil.isSutLiteEnabled()) {
				if (people != null) {
					// Any non-empty list counts, unlike the SIP trunk check, which needs exactly
					// one person.
					if (people.length >= 1) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Get the service provider id used for audio using the person information.
	 * 
	 * @param endpoint
	 *            The endpoint for which to get the provider.
	 * @param people
	 *            Person who will be involved in the call. This can be null if it isn't known yet.
	 * @return The service provider id.
	 */
	public static String getAudioServiceProviderId(EndpointDescriptor endpoint, Person[] people) {
		String providerId = getPreferredServiceProviderId(endpoint, false);

		// Only a single callee is looked at; with null, zero or several people, the preferred id
		// is returned unchanged.
		if (people != null && people.length == 1) {
			String dirNumber = getDirectoryTelephoneNumber(people[0]);
			if (isSutLiteOverride(providerId, dirNumber)) {
				providerId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
			}
			// Runs after the SUT Lite check. If that check switched to the internal provider, this
			// one cannot match, because it requires the sipphone id.
			if (isFPCCOverride(providerId, dirNumber)) {
				providerId = "com.ibm.collaboration.realtime.telephony.sipphone";
			}
		}
		return providerId;
	}

	/**
	 * Get the service provider id used for audio using the person information.
	 * 
	 * @param endpoint
	 *            The endpoint for which to get the provider.
	 * @param dirNumber
	 *            directory number of the person involved in the call.
	 * @return The service provider id.
	 */
	public static String getAudioServiceProviderId(EndpointDescriptor endpoint, String dirNumber) {
		String providerId = getPreferredServiceProviderId(endpoint, false);

		if (isSutLiteOverride(providerId, dirNumber)) {
			providerId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
		}
		if (isFPCCOverride(providerId, dirNumber)){
			providerId = "com.ibm.collaboration.realtime.telephony.sipphone";
		}
		return providerId;
	}

	/**
	 * Get the service provider id used for video using the person information.
	 * 
	 * @param endpoint
	 *            The endpoint for which to get the provider.
	 * @param dirNumber
	 *            directory number of the person involved in the call.
	 * @return The service provider id.
	 */
	public static String getVideoServiceProviderId(EndpointDescriptor endpoint, String dirNumber) {
		String providerId = getPreferredServiceProviderId(endpoint, true);

		if (isSutLiteOverride(providerId, dirNumber)) {
			providerId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
		}
		return providerId;
	}

	/**
	 * Returns the preferred provider id for audio or video calls to the endpoint.
	 */
	private static String getPreferredServiceProviderId(EndpointDescriptor endpointDescriptor, boolean video) {
		String providerId = null;
		String oldProviderId = null;
		boolean isSutEnabled = PlatformUtil.isSutEnabled();

		// With SUT enabled, audio always starts from STI and ignores the stored preference; video
		// never uses STI.
		if (isSutEnabled && !video) {
			providerId = "com.ibm.collaboration.realtime.telephony.sti.service";
		}
		else {
			// Check for what is set in preference page first
			if (video)
				providerId = Preferences.getVideoCallActionProviderId();
			else
				providerId = Preferences.getCallActionProviderId();

			// oldProviderId records whether the user had stored any preference at all. It stays
			// null for null or "" and decides below whether a default may be written back.
			oldProviderId = providerId;

			if (providerId == null || providerId.length() == 0)
				oldProviderId = null;

			// A stored id that is unavailable or not allowed is dropped here, so the later steps
			// can pick a replacement.
			if (isAvailable(providerId) && isAllowed(providerId, video)) {
				if (!isAllowed(providerId, video)) {
					providerId = null;
					Preferences.setCallActionProviderId("");
					save();
				}
			}
			else
				providerId = null;

			if (providerId == null || providerId.length() == 0) {
				// get current default
				if (video)
					providerId = Preferences.getVideoCallActionProviderId();
				else
					providerId = Preferences.getCallActionProviderId();
			}

			// If still not found, return default
			if ((providerId == null || providerId.length() == 0)) {
				if (CommunityAdapter.isFPCCEnabled() && !video) {
					providerId = "com.ibm.collaboration.realtime.telephony.sipphone";
				}else{
					providerId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
				}
			}
		}

		// The chosen id must have at least one valid, allowed provider for this media type;
		// otherwise fall back to the internal provider.
		if (findAllowed(providerId, video).isEmpty()) {
			// revert to internal provider
			providerId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";

			// The internal provider is not allowed either, so the result becomes null unless a
			// default can be chosen below.
			if (findAllowed(providerId, video).isEmpty()) {
				providerId = null;
				// Skipped for audio under SUT, where the STI choice must not be replaced by an
				// auto-picked provider.
				if (!(!video && isSutEnabled)) {
					// only do this when there was no previous setting
					if (oldProviderId == null) {
						List<ServiceProvider> providers = findAllowed(null, video);
						if (!providers.isEmpty()) {
							// The first allowed provider in manager order wins; with none allowed,
							// the method returns null and nothing is saved.
							providerId = providers.get(0).getId();
							if (logger.isLoggable(Level.FINE))
								logger.fine(NLS.bind("Setting default (video={0}) service provider: {1}", Boolean.valueOf(video), providerId));
						}
						if (providerId != null) {
							if (video)
								Preferences.setVideoCallActionProviderId(providerId);
							else
								Preferences.setCallActionProviderId(providerId);
							save();
						}
					}
				}
			}
		}

		// An available AV computer endpoint is moved to the internal provider when the chosen
		// provider lacks SIP URI support and the internal one is allowed for this media type.
		if (endpointDescriptor != null && endpointDescriptor.isSametimeAvComputer() && endpointDescriptor.isAvailable()
				&& !isInternalConferencingProvider(providerId)) {
			// For an AV computer, use the internal provider when the preferred one doesn't support SIP
			ServiceProvider serviceProvider = getProvider(providerId, null);
			if (serviceProvider != null && !serviceProvider.isSipUriSupported()
					&& isAllowed("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", video))
				providerId = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";
		}

		if (logger.isLoggable(Level.FINE))
			logger.fine(NLS.bind("Preferred service provider for video:{0} is:{1}", Boolean.valueOf(video), providerId));

		return providerId;
	}

	/**
	 * Returns an array of provider ids for service providers that are allowed for video or audio.
	 */
	private static String[] getServiceProviderIds(boolean video) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "getServiceProviderIds", new Object[] { Boolean.valueOf(video) });

		// Find all providers that are allowed
		List<ServiceProvider> allowed = findAllowed(null, video);
		List<String> providerIds = new ArrayList<String>();
		// Deduplicated for the same reason: one id can appear once per community.
		for (ServiceProvider sp : allowed) {
			if (!providerIds.contains(sp.getId()))
				providerIds.add(sp.getId());
		}

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "getServiceProviderIds", providerIds);

		return providerIds.toArray(new String[providerIds.size()]);
	}

	private static boolean isAllowed(String sp, boolean video) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "isAllowed", new Object[] { sp, Boolean.valueOf(video) });

		boolean allowed = !findAllowed(sp, video).isEmpty();

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "isAllowed", Boolean.valueOf(allowed));

		return allowed;
	}

	/**
	 * Finds providers that are allowed
	 * 
	 * @param sp
	 *            if not null, filters to only the specified provider id
	 * @param video
	 *            - true when checking for video, false for audio calls
	 * @return list of all allowed providers
	 */
	private static List<ServiceProvider> findAllowed(String sp, boolean video) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "findAllowed", new Object[] { sp, Boolean.valueOf(video) });

		List<ServiceProvider> allowed = new ArrayList<ServiceProvider>();
		List<ServiceProvider> available = getProviders(sp);
		for (ServiceProvider serviceProvider : available) {
			boolean isAllowed = false;
			if (sp == null ? true : sp.equals(serviceProvider.getId())) {
				if (serviceProvider.isValid()) {
					isAllowed = isAllowed(serviceProvider, video);
				}
			}
			if (isAllowed)
				allowed.add(serviceProvider);
		}
		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "findAllowed", allowed);

		return allowed;

	}

	private static boolean isAvailable(String sp) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(sourceClass, "isAvailable", new Object[] { sp });

		boolean available = false;
		List<ServiceProvider> providers = getProviders(sp);
		for (ServiceProvider sp2 : providers) {
			if (sp2.isValid()) {
				available = true;
				break;
			}
		}

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(sourceClass, "isAvailable", Boolean.valueOf(available));

		return available;
	}

	/**
	 * Null returns every provider. An empty id returns an empty list, so "" matches nothing rather
	 * than everything.
	 */
	private static List<ServiceProvider> getProviders(String sp) {
		ServiceProviderManager spm = ProviderFactory.getInstance().createServiceProviderManager();
		List<ServiceProvider> allProviders = spm.getProviders();
		List<ServiceProvider> providers = null;

		if (sp == null) {
			providers = allProviders;
		}
		else {
			providers = new ArrayList<ServiceProvider>();
			if (sp != null && sp.length() > 0) {
				for (ServiceProvider sp2 : allProviders) {
					if (sp.equals(sp2.getId()))
						providers.add(sp2);
				}
			}
		}
		return providers;
	}

	/**
	 * Assumes the plugin store is persistent. A failed save is logged at FINE only and the
	 * in-memory value stays set.
	 */
	private static void save() {
		try {
			((IPersistentPreferenceStore) TelephonyUIPlugin.getDefault().getPreferenceStore()).save();
		}
		catch (Exception e) {
			logger.log(Level.FINE, "Unable to save prefernces", e);
		}
	}

	private static boolean isEmpty(String string) {
		return (string == null || string.length() == 0);
	}

	private static String getFirstSUTLiteCommunityId() {
		ServiceProvider serviceProvider = getFirstSUTLiteProvider();
		return (serviceProvider == null) ? null : serviceProvider.getCommunityId();
	}

	/**
	 * Returns the first internal provider, in manager order, whose community has SUT Lite enabled,
	 * or null.
	 */
	private static ServiceProvider getFirstSUTLiteProvider() {
		logger.fine("getFirstSUTLiteProvider :: ");
		List<ServiceProvider> available = getProviders("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService");
		for (ServiceProvider serviceProvider : available) {
			if (TelephonyCoreUtil.isSutLiteEnabled(serviceProvider.getCommunityId())) {
				return serviceProvider;
			}
		}
		return null;
	}

	/**
	 * Decides whether a call should be handled by the internal conferencing provider when SUT Lite is enabled.
	 * 
	 * @param serviceProviderId
	 *            This is the service provider used by the endpoint selection dialog.
	 * @param telephoneNumber
	 *            This is the telephone number or SIP URI.
	 * @return True if we should use the conferencing provider instead.
	 */
	private static boolean isSutLiteOverride(String serviceProviderId, String telephoneNumber) {
		if (telephoneNumber == null)
			return false;

		if (TelephonyCoreUtil.isSutLiteEnabled()) {
			// With STI only SIP URIs are overridden
			if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(serviceProviderId)) {
				// For STI only SIP URIs are moved; plain telephone numbers stay on STI.
				if (TelephonyCoreUtil.isSipUri(telephoneNumber)) {
					return true;
				}
			}
			else {
				// If voice and video are already on internal provider, do not override and change to internal provider.
				if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(serviceProviderId)) {
					return false;
				}
				
				// Override when the number matches the configured SUT Lite number pattern.
				IPreferenceStore preferences = TelephonyUIPlugin.getDefault().getPreferenceStore();
				String sutLiteNumberMatcher = preferences.getString("sutLiteNumberMatcher");
				// An empty or missing pattern means no number is overridden.
				if (sutLiteNumberMatcher != null && sutLiteNumberMatcher.length() > 0) {
					try {
						Pattern pattern = Pattern.compile(sutLiteNumberMatcher);
						// matches() requires the whole number to match the pattern, not just a
						// part of it.
						boolean matches = pattern.matcher(telephoneNumber).matches();
						if (logger.isLoggable(Level.FINER)) {
							String msg = MessageFormat.format("SUT Lite matcher {0} matches {1}", new Object[] { sutLiteNumberMatcher,
									matches });
							logger.finer(msg);
						}
						return matches;
					}
					catch (Throwable t) {
						logger.log(Level.WARNING, "Unabled to compile SUT Lite number matcher: " + sutLiteNumberMatcher, t);
					}
				}
			}
		}

		return false;
	}

	/**
	 * Decides whether a SIP URI should be handled by the FPCC provider when FPCC is enabled.
	 * 
	 * @param serviceProviderId
	 *            This is the service provider to check
	 * @param telephoneNumber
	 *            This is the telephone number to check
	 * @return True if we should use the FPCC provider.
	 */
	private static boolean isFPCCOverride(String serviceProviderId, String telephoneNumber) {

		if (telephoneNumber == null)
			return false;

		// Only a SIP URI on the sipphone provider counts, and only while FPCC is enabled.
		if (TelephonyCoreUtil.isFPCCEnabled()) {
			if ("com.ibm.collaboration.realtime.telephony.sipphone".equals(serviceProviderId)) {
				if (TelephonyCoreUtil.isSipUri(telephoneNumber)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Return a telephone number from the contact information.
	 * 
	 * @param person
	 *            Person found in the address book.
	 * @return The telephone number or null if one cannot be found.
	 */
	private static String getDirectoryTelephoneNumber(Person person) {
		if (person != null) {
			DirectoryInfo di = person.getDirectoryInfo();
			if (di != null) {
				// External contacts store the number in the "Telephone" attribute; other users are
				// resolved through TelephonyCoreUtil only when that key exists.
				if (person.isExternal()) {
					// Get the external contact's telephone number from the contact attributes
					return (String) di.get("Telephone");
				}
				else if (di.hasKey("Telephone")) {
					// Get the user's telephone number
					return TelephonyCoreUtil.getDirectoryTelephoneNumber(person);
				}
			}
		}

		return null;
	}

	/**
	 * Returns true if preferred service providers supports H.323 and H.323 is available on this platform
	 */
	public static boolean isH323AvaialbleOnPreferredProvider(boolean video) {
		try {
			String provider = "";
			if (video)
				provider = Preferences.getVideoCallActionProviderId();
			else
				provider = Preferences.getCallActionProviderId();

			ServiceProvider serviceProvider = getProvider(provider, null);
			// The mere presence of an STI provider rules out H.323, as does SUT being enabled.
			boolean stiProvider = getServiceProvider("com.ibm.collaboration.realtime.telephony.sti.service", null) != null;
			if (serviceProvider != null && isAllowed(serviceProvider, video) && serviceProvider.isH323UriSupported()) {
				if (!PlatformUtil.isSutEnabled() && !stiProvider)
					return true;
			}
			return false;
		}
		catch (Exception e) {
			logger.warning("isH323AvaialbleOnPreferredProvider :: " + e);
			return false;
		}
	}

}
