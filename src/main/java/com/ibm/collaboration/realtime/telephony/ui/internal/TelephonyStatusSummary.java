/*
 * Builds a plain-text diagnostic report of telephony settings. A general section comes from
 * CommunityAdapter, TelephonyCoreUtil, PlatformUtil and EndpointManager, followed by one section
 * per community that is logged in or logging in. getStatus first rebuilds the shared static map
 * from community ID to host, and getCommunityDisplayName reads that map, so hosts resolve only for
 * communities collected in that pass. Each community section ends with its service providers and
 * the call types each one supports.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides telephony status summary data.
 */
public class TelephonyStatusSummary {

	/**
	 * Cleared and refilled by every getStatus call; because it is static, it keeps the last call's
	 * entries between calls.
	 */
	private static Map<String, String> _communityNameMap = new HashMap<String, String>(6);

	/**
	 * Collect the status of the various control parameters. 
	 */
	public static String getStatus() {
		StringBuilder s = new StringBuilder();

		List<String> communities = new ArrayList<String>(6);
		_communityNameMap.clear();
		// The raw double cast lets the untyped community list be iterated as Community.
		// Communities neither logged in nor logging in are left out of both the list and the map.
		for (Community community: (List<Community>) (List) CommunityUtil.getAllCommunities()) {
			if(community.isLoggedIn() || community.isLoggingIn()){
				communities.add(community.getId());
				_communityNameMap.put(community.getId(), community.getHost());
			}
		}
		
		s.append("\n===== General Status =====\n");
		
		s.append("\nPreferred endpoint: ");
		EndpointDescriptor endpoint = EndpointManager.getPreferredEndpoint();
		if (endpoint == null) {
			s.append("(none)");
		}
		else {
			s.append(endpoint.getLabel());
			if (endpoint.getAddressUri() != null) {
				s.append(" (" + endpoint.getAddressUri() + ")");
			}
		}
		
		s.append("\nSUT enabled: ");
		s.append(PlatformUtil.isSutEnabled());
		
		s.append("\nTelephony allowed: ");
		s.append(CommunityAdapter.isAllowTelephony());
		
		s.append("\nTelephony service available: ");
		s.append(CommunityAdapter.isTelephonyServiceAvailable());
		
		s.append("\nSUT Lite (SIP trunking) enabled: ");
		s.append(TelephonyCoreUtil.isSutLiteEnabled());
		
		s.append("\nSIP Uri allowed ");
		s.append(TelephonyCoreUtil.isSipUriAllowed());
		
		s.append("\nH323 Uri allowed ");
		s.append(TelephonyCoreUtil.isH323UriAllowed());
		
		s.append("\nVoice chat allowed: ");
		s.append(CommunityAdapter.isAllowVoiceChat());
		
		s.append("\nVideo chat allowed: ");
		s.append(CommunityAdapter.isAllowVideoChat());
		
		s.append("\nTelephony service community ID: ");
		s.append(getCommunityDisplayName(CommunityAdapter.getTelephonyServiceCommunityId()));
		
		s.append("\nTelephony community ID: ");
		Community community = CommunityAdapter.getTelephonyCommunity();
		s.append(getCommunityDisplayName(community != null ? community.getId() : null));
		
		s.append("\nPreferred number changes allowed: ");
		s.append(CommunityAdapter.isAllowPreferredNumberChanges());
		
		s.append("\nAudio Video Service available: ");
		s.append(CommunityAdapter.isAudioVideoServiceAvailable());
		
		s.append("\nThird party providers allowed: ");
		s.append(CommunityAdapter.isAllowThirdPartyProvider());
		
		s.append("\n\n===== Community-Specific Status =====");
		
		// Community sections follow the order in which getAllCommunities returned the communities.
		for (String id : communities) {
			appendCommunityData(s, id);
		}
		
		return s.toString();
		
	}
	
	/**
	 * Formats an ID as its host followed by the ID in brackets. A null ID prints (null), while an
	 * ID missing from the map prints with null as its host part, e.g. null (x).
	 */
	private static String getCommunityDisplayName(String id) {
		if (id == null) {
			return "(null)";
		}
		return _communityNameMap.get(id) + " (" + id + ")";
	}
	
	/**
	 * Repeats the per-community forms of the general checks, adds multipoint calls, then lists the
	 * community's providers.
	 */
	private static void appendCommunityData(StringBuilder s, String id) {
		s.append("\n\nCommunity: " + getCommunityDisplayName(id));
		s.append("\nTelephony allowed: ");
		s.append(CommunityAdapter.isAllowTelephony(id));
		
		s.append("\nTelephony service available: ");
		s.append(CommunityAdapter.isTelephonyServiceAvailable(id));
		
		s.append("\nSUT Lite (SIP trunking) enabled: ");
		s.append(CommunityAdapter.isSutLiteEnabled(id));
				
		s.append("\nVoice chat allowed: ");
		s.append(CommunityAdapter.isAllowVoiceChat(id));
		
		s.append("\nVideo chat allowed: ");
		s.append(CommunityAdapter.isAllowVideoChat(id));
		
		s.append("\nPreferred number changes allowed: ");
		s.append(CommunityAdapter.isAllowPreferredNumberChanges(id));
		
		s.append("\nThird party providers allowed: ");
		s.append(CommunityAdapter.isAllowThirdPartyProvider(id));
		
		s.append("\nMulti-point calls allowed: ");
		s.append(CommunityAdapter.isAllowMultipointCalls(id));
		
		appendServiceProviderData(s, id);
	}
	
	/**
	 * Writes one line per provider, with its ID and its supported call types in brackets; an empty
	 * provider list prints (none) and stops there.
	 */
	private static void appendServiceProviderData(StringBuilder s, String id) {
		s.append("\nService providers for this community: ");
		
		List<ServiceProvider> providers = (List<ServiceProvider>) ProviderFactory.getInstance()
				.createServiceProviderManager().getProviders(id);
		
		if (providers.isEmpty()) {
			s.append("(none)");
			return;
		}
		
		for (ServiceProvider provider : providers) {
			// isFirst turns true once any type has been written, so each later type is preceded by
			// a comma. A provider supporting tel and video prints (Telephony, Video), one
			// supporting only SIP prints (Audio), and one supporting none prints ().
			boolean isFirst = false;
			s.append("\n --- " + provider.getId() + " (");
			if (provider.isTelUriSupported()) {
				isFirst = true;
				s.append("Telephony");
			}
			if (provider.isSipUriSupported()) {
				if (isFirst) {
					s.append(", ");
				}
				else {
					isFirst = true;
				}
				s.append("Audio");
			}
			// Video is the last type written, so this branch never needs to set the flag.
			if (provider.isVideoSupported()) {
				if (isFirst) {
					s.append(", ");
				}
				s.append("Video");
			}
			s.append(")");
		}
		
	}

}
