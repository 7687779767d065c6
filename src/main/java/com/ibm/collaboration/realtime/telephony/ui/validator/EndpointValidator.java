/*
 * Checks the endpoint stored in the call options and, when it is missing or unsuitable, either
 * writes a derived endpoint back into the options or lets the user pick from alternatives through
 * a dialog. validateCall branches first on whether an endpoint is present, then on the call kind:
 * telephone, video, or audio, where audio means neither of the other two flags is set. The helper
 * methods read the endpoints mapped to the options' provider and community. They filter those
 * endpoints by URI scheme, device type and isEndpointSupportedForOutgoingCalls. Every change is
 * made through setters on the options, so the caller sees the updated endpoint, and on one path
 * also a new provider id and new properties.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.util.CallUtil;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * A validator for validating the endpoint specified in the CallOptionsInternal
 * of a call.  If no endpoint is specified, the validator will attempt to derive an
 * appropriate endpoint from all available endpoints.
 */
public class EndpointValidator extends AbstractCallValidator
{
    private static final String CNAME = EndpointValidator.class.getName();
    private static final Logger LOGGER = Logger.getLogger(EndpointValidator.class.getPackage().getName());
    
	public EndpointValidator(){
	}

	/**
	 * Accepts every options object unconditionally.
	 */
	public boolean isValid(CallOptionsInternal options) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, "isValid", options);
		}
		boolean ret = true;
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, "isValid", Boolean.valueOf(ret));
		}
		return ret;
	}
	
	public boolean validateCall(CallOptionsInternal options) {
		
		//Check if the endpoint derived from the (providerId, communityId, address) combination is enabled.
		//If not, then prompt the user for an endpoint using an EndpointValidationDialog 
		//and return false if it's wrong.
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, "validateCall", options);
		}
		// Starts as false, so a branch that neither succeeds nor falls back to the dialog rejects
		// the call. For example, with the ConferenceService provider, an AV endpoint is found but
		// handleUpdateEndpoint declines it. The endpoint is then non-null, so no dialog is shown
		// and false is returned.
		boolean ret = false;
		String providerId = options.getServiceProviderId();
		String communityId = options.getCommunityId();
		EndpointDescriptor endpoint = options.getEndpointDescriptor();
		
		// For the sti service provider, an endpoint flagged as non-SUT is dropped, so the
		// null-endpoint derivation below replaces it. The cast requires the descriptor to be an
		// EndpointDescriptorInternal, or a ClassCastException is thrown.
		if (("com.ibm.collaboration.realtime.telephony.sti.service".equals(providerId)) && (endpoint != null) && ((EndpointDescriptorInternal)endpoint).isNonSutEndpoint()) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("Specified endpoint not compatible with SUT, resetting to null");
			}
			endpoint = null;
		}
		
		if (endpoint == null) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine(NLS.bind("Null endpoint found when validating: {0}", options));
			}
			
			// The checks run in a fixed order: ConferenceService provider, then preferred AV
			// computer, then telephone, then audio. A video call on any other provider matches
			// none of them and reaches the dialog with a null endpoint.
			if (("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId))) {
				endpoint = EndpointManager.getAvComputerEndpoint(communityId);
				// If the lookup returns null, the endpoint stays null and the dialog below decides
				// the result.
				if (handleUpdateEndpoint(endpoint)) {
					updateEndpoint(options, endpoint);
					ret = true;
				}
			} else if (avAvailableAndEndpointSelected(options)) {
				endpoint = EndpointManager.getAvComputerEndpoint(communityId);
				updateAVEndpointAndServiceProvider(options, endpoint);
				ret = true;
			} else if (options.isTelephoneCall()) {
				List voiceEndpoints = getTelephoneEndpoints(options);
				// Only a single unambiguous candidate is chosen automatically. With zero, or two
				// tel endpoints for example, the endpoint stays null and the user chooses in the
				// dialog.
				if (voiceEndpoints.size() == 1) {
					endpoint = (EndpointDescriptor)voiceEndpoints.get(0);
					if (handleUpdateEndpoint(endpoint)) {
						updateEndpoint(options, endpoint);
						ret = true;
					}			
				}
			} else if(isAudioCall(options)){
				List audioEndpoints = getAudioEndpoints(options);
				if(audioEndpoints.size()==1){
					endpoint = (EndpointDescriptor)audioEndpoints.get(0);
					if(handleUpdateEndpoint(endpoint)){
						updateEndpoint(options,endpoint);
						ret=true;
					}
				}
			}
			// The dialog's answer becomes the validation result. Because the stored endpoint is
			// null here, no candidate is excluded as the current one.
			if (endpoint == null) {
				ret = handleEndpointValidationDialog(options, getAlternativeCompatibleDevices(options));
			} 
		} else {

			// If this is an telephone call type and the given endpoint is a sip
			// endpoint and service provider doesn't support SIP phone calls,
			// display the EndpointValidationDialog in order to change the endpoint 
			// so that call can go through.
			 if (options.isTelephoneCall()) {
				// A telephone call on ConferenceService is always accepted. Any endpoint that is
				// not the Sametime AV computer is replaced by the community's AV computer
				// endpoint, even if that lookup returns null.
				if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId)) {
					
					if( !endpoint.isSametimeAvComputer() ){
						updateEndpoint(options, EndpointManager.getAvComputerEndpoint(communityId) );
					}
					
					ret = true;
				} else if (!isEndpointSupportedForOutgoingCalls(options, endpoint)) {
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.fine(NLS.bind("Non telephone endpoint found when validating: {0}", options));
					}
					ret = handleEndpointValidationDialog(options, getAlternativeCompatibleDevices(options));
				} else {
				    ret = true;
				}
			} else {
				
				// A video call on a non-softphone endpoint is redirected to the AV computer
				// endpoint whenever one exists for the community. The non-video check below
				// therefore only applies when no such endpoint exists or the endpoint is an SUT
				// softphone.
				if ((options.isVideoCall()) &&
						(!endpoint.isSutSoftphone()) &&
						(EndpointManager.getAvComputerEndpoint(communityId) != null))
				{
					updateEndpoint(options, EndpointManager.getAvComputerEndpoint(communityId) );
					ret = true;
				} else	if ((options.isVideoCall()) && (!endpoint.isVideoDevice())) {
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.fine(NLS.bind("Non video endpoint found when validating: {0}", options));
					}
					ret = handleEndpointValidationDialog(options, getAlternativeCompatibleDevices(options));
				} else if (isAudioCall(options) && !TelephonyCoreUtil.isAudioDevice(endpoint)){
				
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.fine(NLS.bind("Non audio endpoint found when validating: {0}", options));
					}
					
					// ConferenceService gets the AV computer endpoint and sipphone gets the FPCC
					// computer endpoint. If handleUpdateEndpoint declines, ret stays false without
					// a dialog. Any other provider goes to the dialog.
					if("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId)||"com.ibm.collaboration.realtime.telephony.sipphone".equals(providerId)){
						if("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId)){
							endpoint = EndpointManager.getAvComputerEndpoint(communityId);
						} else if("com.ibm.collaboration.realtime.telephony.sipphone".equals(providerId)){
							endpoint = EndpointManager.getFPCCComputerEndpoint(communityId);
						}
						if(handleUpdateEndpoint(endpoint)){
							updateEndpoint(options,endpoint);
							ret=true;
						}
					} else {
					ret = handleEndpointValidationDialog(options, getAlternativeCompatibleDevices(options));
					}
				} else if (!isEndpointSupportedForOutgoingCalls(options, endpoint)) {
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.fine(NLS.bind("Unsupported endpoint found when validating: {0}", options));
					}
					ret = handleEndpointValidationDialog(options, getAlternativeCompatibleDevices(options));
				} else {
				    ret = true;
				}
			}
		}	
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, "validateCall", Boolean.valueOf(ret));
		}
		return ret;
	}

	/**
	 * Replaces only the endpoint. The provider id and properties are left unchanged.
	 */
	private void updateEndpoint(CallOptionsInternal options, EndpointDescriptor endpoint) {
		
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine(NLS.bind("Updating endpoint for {0} to {1}", options, endpoint));
		}
		options.setEndpointDescriptor(endpoint);
	}
	
	/**
	 * Reads communityId and placeId from the current properties before replacing them. It then
	 * builds new properties from those values, the ConferenceService provider and the endpoint's
	 * address URI. Finally it recomputes the telephone flag as whether the callees form a SIP
	 * trunk call under the new provider. As a result, the call may stop or start being treated as
	 * a telephone call.
	 */
	private void updateAVEndpointAndServiceProvider(CallOptionsInternal options, EndpointDescriptor endpoint) {
		 if (LOGGER.isLoggable(Level.FINE)) {
			 LOGGER.fine(NLS.bind("Updating endpoint for {0} to {1}", options, endpoint));
			 LOGGER.fine(NLS.bind("Updating service provider for {0} to {1}", options, 
					 "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService"));
		 }
		 Properties props = options.getProperties();
		 String personId = props.getProperty("communityId");
		 String placeId = props.getProperty("placeId");
		 
		 options.setProperties( CallUtil.createCallProperties(personId, 
				 "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", endpoint.getAddressUri(), placeId) );
         options.setServiceProviderId("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService");
         options.setEndpointDescriptor(endpoint);
         boolean isSIPTrunkCall = ServiceProviderUtil.isSIPTrunkCall( 
                 "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", options.getCallees());
         options.setTelephoneCall(isSIPTrunkCall);
	}
	
	/**
	 * Keeps mapped endpoints with a tel or H.323 URI that the provider also supports for outgoing
	 * calls. The size of the result decides whether validateCall can pick one automatically.
	 */
	private List<EndpointDescriptor> getTelephoneEndpoints(CallOptionsInternal options) {
		List<EndpointDescriptor> voiceEndpoints = new ArrayList<EndpointDescriptor>();
		String providerId = options.getServiceProviderId();
		String communityId = options.getCommunityId();
		List<EndpointDescriptor> endpoints = EndpointManagerInternal.getMappedEndpoints(providerId, communityId);
		for (EndpointDescriptor endpoint : endpoints) {
			String uri = endpoint.getAddressUri();
			if (TelephonyCoreUtil.isTelUri(uri) || TelephonyCoreUtil.isH323Uri(uri)) {
				if (isEndpointSupportedForOutgoingCalls(options, endpoint)) {
					voiceEndpoints.add(endpoint);
				}
			}
		}
		return voiceEndpoints;
	}
	
	/**
	 * Unlike the telephone list, this filters only by audio device type and does not check
	 * provider support.
	 */
	private List<EndpointDescriptor> getAudioEndpoints(CallOptionsInternal options) {
		List<EndpointDescriptor> audioEndpoints = new ArrayList<EndpointDescriptor>();
		String providerId = options.getServiceProviderId();
		String communityId = options.getCommunityId();
		List<EndpointDescriptor> endpoints = EndpointManagerInternal.getMappedEndpoints(providerId, communityId);
		for (EndpointDescriptor endpoint : endpoints) {
			if(TelephonyCoreUtil.isAudioDevice(endpoint)){
				audioEndpoints.add(endpoint);
			}
		}
		return audioEndpoints;
	}
	
	/**
	 * Defined by elimination. A call flagged as both telephone and video is not audio.
	 */
	private boolean isAudioCall(CallOptionsInternal options){
		return !(options.isTelephoneCall())&&!(options.isVideoCall());
	}

	/**
	 * @return true if the endpoint and provider supports this call type false otherwise
	 */
	private boolean isEndpointSupportedForOutgoingCalls(CallOptionsInternal options, EndpointDescriptor endpoint) {
		String providerId = options.getServiceProviderId();
		String communityId = options.getCommunityId();
		boolean isMeeting = options.isMeeting();
		boolean isTelephone = options.isTelephoneCall();
		boolean isSupported = false;
		// A telephone video call on a video device counts as supported without asking the
		// provider. Every other case is decided by ServiceProviderUtil using the telephone and
		// meeting flags.
		if(isTelephone&&options.isVideoCall()&&endpoint.isVideoDevice()){
			isSupported=true;
		}else{
			isSupported = ServiceProviderUtil.isEndpointSupported(providerId, communityId, endpoint, isTelephone, isMeeting);	
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine(new StringBuilder("isEndpointSupportedForOutgoingCalls=").append(isSupported)
					.append(", providerId=").append(providerId)
					.append(", communityId=").append(communityId)
					.append(", endpoint=").append(endpoint)
					.append(", isTelephoneCall=").append(isTelephone)
					.append(", isMeeting=").append(isMeeting)
					.toString()
			);
		}
		return isSupported;
	}

	/**
	 * Builds the dialog's candidates, keyed by label. It excludes null entries, the currently
	 * stored endpoint, unsupported devices and voicemail devices. Video calls keep video devices,
	 * telephone calls keep tel or H.323 URIs, and all other calls keep SIP URIs. Video is tested
	 * first, so a call with both flags is treated as video here. Devices that share a label
	 * collapse to the last one added.
	 */
	private Map<String,EndpointDescriptor> getAlternativeCompatibleDevices(CallOptionsInternal options) {
		HashMap<String,EndpointDescriptor> availableEnpoints = new HashMap<String,EndpointDescriptor>();
		List<EndpointDescriptor> devices = EndpointManagerInternal.getMappedEndpoints(options.getServiceProviderId(), options.getCommunityId());
		EndpointDescriptor defaultDevice = options.getEndpointDescriptor();
		for (EndpointDescriptor device : devices) {
			if ((device != null) && !device.equals(defaultDevice) && 
					(isEndpointSupportedForOutgoingCalls(options, device)) && 
					(!device.isVoicemailDevice())) {
				if (options.isVideoCall()) {
					if( device.isVideoDevice() ){
						availableEnpoints.put(device.getLabel(), device);
					}
				} else if (options.isTelephoneCall()) {
					String uri = device.getAddressUri();
					if (TelephonyCoreUtil.isTelUri(uri) || TelephonyCoreUtil.isH323Uri(uri)) {
						availableEnpoints.put(device.getLabel(), device);
					}
				} else {
					if (TelephonyCoreUtil.isSipUri(device.getAddressUri())) {
						availableEnpoints.put(device.getLabel(), device);
					}
				}
			}
		}
		return availableEnpoints;
	}
	
	/**
	 * True only when the preferred endpoint is a computer and a ConferenceService provider can be
	 * obtained for the options' community. A new provider manager is created on each call.
	 */
	private boolean avAvailableAndEndpointSelected(CallOptionsInternal options){
		EndpointDescriptor preferred = EndpointManager.getPreferredEndpoint();
		if( preferred!=null && preferred.isComputer()){
		    if (ProviderFactory.getInstance().createServiceProviderManager().getProvider(
				 "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", 
				 options.getCommunityId())!=null) {
		    	return true;
		    }
		}
		return false;
	}
	
}
