/*
 * Decides whether each call-window action (invite, mute, dialpad, sound and hardware settings,
 * call-in number, pause, video, chat, instant meeting, moderator controls, full screen, merge,
 * transfer) should be shown or enabled for a call, and fills an SWT menu with contributed call
 * actions. Most actions come as a triple: a Visible method and an Enabled method, each doing the
 * null-call check, then both delegating to one Allowed method that holds the rules. Visible
 * variants mostly pass isConnectingIntoCall (call active with a local participant) as the
 * connection flag, while Enabled variants pass call.isConnected(). The menu builder groups actions
 * in a shared static sorted map, which it clears and refills on every call.
 */
package com.ibm.collaboration.realtime.telephony.ui.utils;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.CallInDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ActionUtils {
	
    /**
     * Sort key used for actions that declare no menubar path, so they still land in one group of
     * their own in the sorted map.
     */
    private static final String MENU_PATH_UNDEFINED = "x-undefined";
	/**
	 * Logger named after this package; most checks log their reason for refusing at FINER or FINE
	 * only.
	 */
	static final Logger _logger = Logger.getLogger( ActionUtils.class.getPackage().getName() );
	/**
	 * Created on first use and cleared on each later use by addCallActionMenuItemsWithPath, so it
	 * only ever holds the groups built by the most recent call; being static, overlapping calls
	 * would share and overwrite it.
	 */
	private static TreeMap<String, List<CallAction>> _menuGroups;

    /**
     * Visibility passes isConnectingIntoCall as the connection flag, so the action can show while
     * the call is active but before it reports connected.
     */
    public static boolean isInviteOthersVisible(Call call, Participant myself, boolean inviteModeratorOnly, int people, int usercount) {
        if (call == null) {
            return false;
        }
        return isInviteOthersAllowed(call, myself, inviteModeratorOnly, people, usercount, isConnectingIntoCall(call));
    }
    
    /**
     * Enablement uses the stricter call.isConnected(), so an action can be visible yet disabled
     * while the call is still connecting.
     */
    public static boolean isInviteOthersEnabled(Call call, Participant myself, boolean inviteModeratorOnly, int people, int usercount) {
        if (call == null) {
            return false;
        }
        return isInviteOthersAllowed(call, myself, inviteModeratorOnly, people, usercount, call.isConnected());
    }    
    
    /**
     * Shared between isInviteOthersVisible and isInviteOthersEnabled.
     * @param moderatorOnly -- whether inviting is restricted to moderators
     * @param currentCount -- # of participants
     * @param usercount -- maximum number of users
     * @param connected -- connection state of the local participant
     */
    public static boolean isInviteOthersAllowed(Call call, Participant myself, boolean moderatorOnly, int currentCount, int usercount, boolean connected) {
        // Both special call kinds are rejected before the participant or capability checks, so
        // they never reach the logging below.
        if (TelephonyUtil.isSUTLiteCall(call))
            return false;
        
        if (TelephonyUtil.isFPCCCall(call))
            return false;
        
        if (myself == null) {
            _logger.finer("isInviteOthersAllowed=false because not local participant");
            return false;
        }

        // Either capability is enough to continue; the moderator-only one is consulted again
        // further down to decide whether the moderator rule applies.
        if (!call.isCapabilitySupported("addParticipant") &&
            !call.isCapabilitySupported("addParticipantModeratorOnly") ) {
            _logger.finer("isInviteOthersAllowed=false because doesn't support CAPABILITY_ADD_PARTICIPANT and CAPABILITY_ADD_PARTICIPANT_MODERATOR_ONLY");
            return false;
        }

        if (!connected) {
            _logger.finer("isInviteOthersAllowed=false because local participant isn't connected");
            return false;
        }
        
        // The moderatorOnly flag only restricts non-moderators when the call actually advertises
        // the moderator-only capability; with just addParticipant supported, any connected
        // participant may invite.
        if (moderatorOnly && !myself.isModerator() && call.isCapabilitySupported("addParticipantModeratorOnly")) {
            _logger.finer("isInviteOthersAllowed=false because CAPABILITY_ADD_PARTICIPANT_MODERATOR_ONLY and participant isn't moderator");
            return false;
        }
        
        // Full means equal or more, e.g. currentCount 5 with usercount 5 refuses, while 4 of 5
        // continues to the pause and lock check.
        if (currentCount >= usercount) {
            _logger.finer("isInviteOthersAllowed=false because exceeds max users");
            return false;
        }
        
        // Past all guards, inviting depends only on the call being neither paused nor locked.
        boolean result =
            !call.isPaused() &&
            !call.isLocked();
        if (_logger.isLoggable(Level.FINER)) {
            _logger.finer(new StringBuilder()
                .append("isInviteOthersAllowed=")
                .append(result)
                .append(" because isPaused=")
                .append(call.isPaused())
                .append(" and isLocked=")
                .append(call.isLocked())
                .toString());
        }
        
        return result;
    }
    
    
    
    /**
     * Unlike most Visible methods this one also uses call.isConnected(), so mute visibility and
     * enablement always agree.
     */
    public static boolean isMuteVisible(Call call, EndpointDescriptor activeEndpoint) {
        if (call == null) {
            return false;
        }
        return isMuteAllowed(call, activeEndpoint, call.isConnected()) ;
    }
    
    public static boolean isMuteEnabled(Call call, EndpointDescriptor activeEndpoint) {
        if (call == null) {
            return false;
        }
        return isMuteAllowed(call, activeEndpoint, call.isConnected());
    }    
    
    /**
     * Shared between isMuteVisible and isMuteEnabled.
     * @param activeEndpoint
     * @param connected
     */
    public static boolean isMuteAllowed(Call call, EndpointDescriptor activeEndpoint, boolean connected) {
    	
    	try{
    		if (call == null) {
    			return false;
    		}
            if (!connected) {
                return false;
            }
            
    		// Pause and mute-lock of the local participant are only checked when one exists; with
    		// no local participant the decision falls through to the endpoint and capability test.
    		if( call.getLocalParticipant() != null )
    		{
    			if( call.getLocalParticipant().isPaused() )
    			{
    				return false;
    			}
    		
    		    if (call.getLocalParticipant().isMuteLocked()) {
    		        return false;
    		    }
    		}

            // Because && binds tighter than ||, this reads as (endpoint is a computer) or (call
            // supports muteParticipant); a call with that capability allows mute even when
            // activeEndpoint is null.
            boolean result = 
                activeEndpoint != null &&
                activeEndpoint.isComputer() ||
                call.isCapabilitySupported("muteParticipant");
            
            return result;
    	}catch ( TelephonyServiceException e){
    		return false;
    	}
    }
    
    
    public static boolean isDialpadEnabled(Call call, EndpointDescriptor activeEndpoint) {
        if (call == null) {
            return false;
        }
        return isDialpadAllowed(call, activeEndpoint);
    }
    
    /**
     * Visibility has its own shortcut before the shared rule; enablement only uses
     * isDialpadAllowed.
     */
    public static boolean isDialpadVisible(Call call, EndpointDescriptor activeEndpoint) {
        if (call == null) {
            return false;
        }
        
        if (call.isPaused()) {
            return false;
        }

        // Assumes every Call passed here is a CallInternal; the cast is what gives access to the
        // provider.
        ServiceProvider sp = ((CallInternal) call).getServiceProvider();
        if ( null != sp ){
            String s = sp.getId();
            // Any provider other than the conferencing service, or an SUT lite call on any
            // provider, shows the dialpad regardless of endpoint or DTMF capability; a null
            // provider or id falls back to the shared rule.
            if (s != null &&
                 (!"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(s)
                 ||
                  TelephonyUtil.isSUTLiteCall(call))) {
                return true;
            }
        }
        
        return isDialpadAllowed(call, activeEndpoint) ;
    }
    
    
    
    /**
     * Shared between isDialpadVisible and isDialpadEnabled.
     * @param activeEndpoint
     */
    public static boolean isDialpadAllowed(Call call, EndpointDescriptor activeEndpoint) {
        // A null endpoint is refused up front because isComputer is called on it below.
        if (activeEndpoint == null) {
            return false;
        }

        if (call.isPaused()) {
            return false;
        }
		
        // Both DTMF capabilities absent, or a non-computer endpoint, refuses; so the dialpad needs
        // a computer endpoint plus at least one of dtmfEvent or dtmfDigits.
        if ((!call.isCapabilitySupported("dtmfEvent") && 
        	 	!call.isCapabilitySupported("dtmfDigits") ||
    	       !activeEndpoint.isComputer())) {
            return false;
        }
		
        return true;
    }
    
    /**
     * @param call
     * @param activeEndpoint
     */
    public static boolean isAdjustSoundSettingsVisible(Call call, EndpointDescriptor activeEndpoint) {
        // Both arguments are required here, unlike the Enabled variant, which leaves a null
        // endpoint to the shared rule.
        if (call == null ||
            activeEndpoint == null) {
            return false;
        }
        
        if (call.isPaused()) {
            return false;
        }
        
        // The device controller must be able to set at least one of speaker or microphone volume,
        // otherwise there is nothing to adjust.
        try {
    		AudioVideoDeviceController audioVideoDeviceController = TelephonyCallHandler.getAudioVideoDeviceController();
    		if (audioVideoDeviceController == null || 
    				!(audioVideoDeviceController.isCapabilitySupported("speakerVolume")	
    						||
    				  audioVideoDeviceController.isCapabilitySupported("microphoneVolume")
    				)
    			) {
    			return false;
    		}
        } catch(TelephonyServiceException tse) {
            // A failure querying the controller is logged and does not hide the action; the
            // decision then rests on isAdjustSoundSettingsAllowed.
            _logger.log(Level.SEVERE, tse.getLocalizedMessage(), tse);
    	}
        
        return isAdjustSoundSettingsAllowed(call, activeEndpoint, isConnectingIntoCall(call));
    }
    
    public static boolean isAdjustSoundSettingsEnabled(Call call, EndpointDescriptor activeEndpoint) {
        if (call == null) {
            return false;
        }
        return isAdjustSoundSettingsAllowed(call, activeEndpoint, call.isConnected());
    }
    
    /**
     * @param call
     * @param activeEndpoint
     * @param isCallConnected
     */
    public static boolean isAdjustSoundSettingsAllowed(Call call, EndpointDescriptor activeEndpoint, boolean isCallConnected) {
        // The call must allow device control; after that only a computer endpoint can adjust
        // sound, and the result is the connection flag the caller passed in.
        if (!call.isCapabilitySupported("avDeviceControl")) {
            return false;
        }
        if (activeEndpoint != null && activeEndpoint.isComputer()) {
        	return isCallConnected;
        }
       	return false;
    }
    
    
    public static boolean isAVHardwareSettingsVisible(Call call, EndpointDescriptor activeEndpoint) {
        if (call == null) {
            return false;
        }
        return isAVHardwareSettingsAllowed(call, activeEndpoint, isConnectingIntoCall(call));
    }
    
    public static boolean isAVHardwareSettingsEnabled(Call call, EndpointDescriptor activeEndpoint) {
        if (call == null) {
            return false;
        }
        return isAVHardwareSettingsAllowed(call, activeEndpoint, call.isConnected());
    }
    
    /**
     * Never allowed on Linux.
     * @param call
     * @param activeEndpoint
     * @param isCallConnected
     */
    public static boolean isAVHardwareSettingsAllowed(Call call, EndpointDescriptor activeEndpoint, boolean isCallConnected) {
        // Checked before the endpoint and capability so the Linux answer does not depend on the
        // call at all.
        if (OSUtils.isLinux())
            return false;
        if (activeEndpoint != null && activeEndpoint.isComputer()) {
            if (!call.isCapabilitySupported("avDeviceControl")) {
                return false;
            }
            return isCallConnected;
        }
        return false;
    }
    
    /**
     * Both variants pass the caller's own isConnecting flag unchanged, so they always return the
     * same value.
     */
    public static boolean isCallinNumberVisible(Call call, boolean isConnecting) {
        if (call == null) {
            return false;
        }
        return isCallinNumberAllowed(call, isConnecting);
    }
    
    public static boolean isCallinNumberEnabled(Call call, boolean isConnecting) {
        if (call == null) {
            return false;
        }
        return isCallinNumberAllowed(call, isConnecting);
    }
    
    /**
     * The caller decides what connecting means here; a false flag hides the call-in number
     * immediately.
     */
    public static boolean isCallinNumberAllowed(Call call, boolean isConnecting) {
        if (!isConnecting) {
            return false;
        }
        
        if (TelephonyUtil.isFPCCCall(call))
            return false;
        
        try {
            // A call with no properties, or one whose properties cannot be read, has no call-in
            // details to show.
            if (call.getProperties() == null) {
                return false;
            }
        } catch (TelephonyServiceException e) {
            return false;
        }
        
        // At least one of the three dial-in numbers held by CallInDialog must be set for the
        // action to make sense.
        return CallInDialog.getNumAux() != null
                || CallInDialog.getNumToll() != null
                || CallInDialog.getNumToll_free() != null;
    }
    
    public static boolean isPauseVisible(Call call) {
        if (call == null) {
            return false;
        }
        return isPauseAllowed(call, isConnectingIntoCall(call));
    }
    
    public static boolean isPauseEnabled(Call call) {
        if (call == null) {
            return false;
        }
        return isPauseAllowed(call, call.isConnected());
    }    
    
    /**
     * Shared between isPauseVisible and isPauseEnabled.
     */
    public static boolean isPauseAllowed(Call call, boolean isConnecting) {
        if (!call.isCapabilitySupported("pauseCall")) {
            return false;
        }
        return isConnecting;
    }
    
    
    
    /**
     * The serviceProviderId and maximumVideoParticipants arguments are not used;
     * the provider is looked up from the call itself.
     * @throws TelephonyServiceException 
     */
    public static boolean isVideoVisible(Call call, String serviceProviderId, int maximumVideoParticipants, Person[] people) throws TelephonyServiceException {
        if (call == null) {
            return false;
        }
        return isVideoAllowed(call, people, isConnectingIntoCall(call));
    }
    
    public static boolean isVideoEnabled(Call call, Person[] people) throws TelephonyServiceException {
        if (call == null) {
            return false;
        }
        return isVideoAllowed(call, people, call.isConnected());
    }    
    
    /**
     * Looks up the line rate from the client line rate, line rate, custom video resolution
     * and video resolution policies, in that order.
     * @param serviceProvider the service provider the policies are resolved for
     * @return the line rate, "384" by default
     */
    public static String getLineRateFromPolicy(String serviceProvider) {
    	// Default returned when no policy yields a value and also whenever any lookup throws.
    	String lineRate = "384";
    	Policy callLineRate = null;
    	try{
    		// Lookups run in priority order; the first policy found stops the chain, so a client
    		// line rate overrides every later source.
    		callLineRate = MediaPolicyResolver.getInstance().getMediaPolicy(serviceProvider, "av.clientLineRate");
    		if ( callLineRate != null)
    			lineRate = (String)callLineRate.getAttrValue();
    		else
    		{
    			callLineRate = MediaPolicyResolver.getInstance().getMediaPolicy(serviceProvider, "av.lineRate");
    			if ( callLineRate != null)
    				lineRate = (String)callLineRate.getAttrValue();
    			else
    			{
    				// Only reached when neither line-rate policy exists; the rate is then read off
    				// the end of a resolution string via parseVideoResolution.
    				Policy mediaPolicy = MediaPolicyResolver.getInstance().getMediaPolicy(serviceProvider, "av.customVideoResolution");
    				String resolution = null;
    				if ( mediaPolicy != null && mediaPolicy.getAttrValue() != null && !mediaPolicy.getAttrValue().equals(""))
    					resolution = parseVideoResolution((String)mediaPolicy.getAttrValue()); 
    				
					// The standard resolution policy is only consulted when no custom resolution
					// policy exists or its value is empty, so a custom value wins.
					if ( mediaPolicy == null || mediaPolicy.getAttrValue().equals("") )
					{
						mediaPolicy = MediaPolicyResolver.getInstance().getMediaPolicy(serviceProvider, "av.videoResolution");
						if ( mediaPolicy != null && mediaPolicy.getAttrValue() != null && !mediaPolicy.getAttrValue().equals(""))
							resolution = parseVideoResolution((String)mediaPolicy.getAttrValue());
					}
						
					// When neither resolution policy gave a value, the default 384 stays in place.
					if(resolution != null){
						lineRate =resolution;
					}				
    			}
    		}
    	}catch (Exception e){
    		lineRate = "384";
    	}

		return lineRate;
    }
    
    /**
     * Takes the last space-separated token of a resolution description and, if it contains kbps,
     * returns the number before it, capped at 1920; for example "640x480 768kbps" yields "768" and
     * "1280x720 2048kbps" yields "1920".
     */
    public static String parseVideoResolution(String videoResolution)
    {
    	String lineRate = null;
    	try{
    		StringTokenizer st = new StringTokenizer(videoResolution, " ");
        	
        	// Stays as the result when the string has no tokens, e.g. an empty or all-space input.
        	lineRate = "384"; // default
        	// Each pass overwrites lineRate, so only the final token survives the loop.
        	for(int index = 0, n = st.countTokens(); index < n; index++) 
        	{
        		lineRate = st.nextToken();
        	}
        	
        	// A last token without kbps is returned unchanged, without the cap.
        	if(lineRate != null && lineRate.indexOf("kbps") != -1){
        		lineRate = lineRate.substring(0, lineRate.indexOf("kbps"));
        		// Text before kbps that is not an integer throws here and is caught below, giving
        		// 384.
        		if (Integer.parseInt(lineRate) > 1920)
        			lineRate = "1920";
        	}
    	}catch (Exception e){
    		lineRate = "384";
    	}
    	
    	return lineRate;    	
    }
    
    /**
     * The common logic of the visibility and enablement of the video actions.
     * @param call
     * @param people
     * @param isConnecting
     * @throws TelephonyServiceException 
     */
    public static boolean isVideoAllowed(Call call, Person[] people, boolean isConnecting) throws TelephonyServiceException {
		// The provider is resolved from the call's own options and community, which is why the
		// Visible variant's provider arguments are not needed.
		String serviceProviderId = (String) call.getCallOptions().getProperties().get( "ServiceProviderId" );

		ServiceProvider _provider = ProviderFactory.getInstance().createServiceProviderManager().getProvider(serviceProviderId, ((CallInternal)call).getCommunityId());
    	// Upper bound on people for upgrading a voice or c2c call to video, checked further down.
    	int maxVideoCount = _provider.getMaximumVideoParticipants();
    	
        String callType = CallHandler.getCallType(call.getId());
    	
        // The call's own refusal to start video ends the check before any community or people
        // logic.
        if (! call.canStartVideo()){
    		_logger.log(Level.FINER, "ActionUtils.isVideoEnabled false. Call cannot start video.");
        	return false;
        }
        
        // A null people array refuses; an empty one passes and later skips the per-person loop.
        if ( people == null)
        {	
        	_logger.finer("people is null");
        	return false;
        }
        
        // verify community and call capabilities:
		// - check if video available and administratively enabled.
		// - check if SUT video URL available for SUT audio calls.
        String commId = TelephonyCoreUtil.getCallCommunityId(call.getId());
        // Only when the call has no community of its own and someone was passed in; with an empty
        // array commId stays null and the community check is skipped.
        if (commId == null && people.length > 0) {
            // fall back to the community of the first person
            commId = people[0].getCommunityId();
            if(_logger.isLoggable(Level.FINER))
                _logger.log(Level.FINER,  
                        new StringBuilder("Call's community ID is null, using community ID ") 
                            .append(commId)
                            .append(" of person[")
                            .append(people[0].getDisplayName())
                            .append("] instead.") 
                            .toString());
        }
		
        // The community must offer at least one video path (regular chat video, SUT video or FPCC
        // video); with no community id the check is skipped rather than failing.
        if ( commId != null){
        	if ( !CommunityAdapter.isAllowVideoChat(commId) &&
        		 !CommunityAdapter.isSUTVideoAvailable(commId) && 
        		 !CommunityAdapter.isFPCCVideoAvailable(commId)) {

        		if(_logger.isLoggable(Level.FINER))
        			_logger.log(Level.FINER, new StringBuilder().append("isAllowVideoChat=").append(Boolean.toString(CommunityAdapter.isAllowVideoChat(commId))).append(" isSUTVideoAvailable=").append(Boolean.toString(CommunityAdapter.isSUTVideoAvailable(commId))).toString());
        		return false;
        	}
        } else {
            _logger.finer("commID is null");
        }
        
		// An existing video call needs no people checks; with the connection flag set it is
		// allowed straight away.
		if (call.isVideoCall() && isConnecting) {
            _logger.finer("is video call and is connected, returning true");
			return true;
		}
		
        // c2c calls are treated as SUT calls, which lets SUT users count as video capable in the
        // loop below.
        boolean sutCall = "c2c".equals(callType);
		
        // non-video voice or SUT call
		if ( ! call.isVideoCall() && (("voice").equals(callType) || sutCall )){
			
			// too many people selected for a video conference. 
			int maxPeople = maxVideoCount;
			// The count includes the local user if present in the array, e.g. 4 entries against a
			// maximum of 3 refuses.
			if (people.length > maxPeople){
	        	if ( _logger.isLoggable(Level.FINER))
	        		_logger.finer("Too many video participants (" + people.length + "," + maxPeople + ")");
				return false;
			}
			
			// make sure someone in this call is video capable.
			int capabilityCount = 0;
			int personCount = 0;
			int onlinePerson = 0;

			// Counts other people, those online, and those who are video capable, active on the
			// call and not paused.
			for ( int i = 0; i < people.length; i++ ) {
		    	PersonInternal p = (PersonInternal) people[i];
				
				// The local user never counts toward any of the three totals.
				if ( PeopleUtil.isMe( p )) {
					continue; // skip myself
				}
				
				personCount++;
				
				// Offline people count in personCount but not in onlinePerson, and are not checked
				// for capabilities.
				if (p.getStatus() == PeopleUtil.STATUS_OFFLINE ) {
		    		continue; // ignore offline people
		    	}
				
			
				onlinePerson++;
				
				// the product version capability is required
				String prodVersion = p.getCapablityValue( "com.ibm.st.cap.prodVersion" );
				// A single online person lacking a product version refuses video for the whole
				// selection, even if others are capable.
				if ( prodVersion == null || prodVersion.trim().length() == 0 ) {
					if ( _logger.isLoggable( Level.FINER )) {
						_logger.finer("Person " + p.getDisplayName() + " has no CAPABILITY_PRODUCT_VERSION");
					}
					return false;
				}

				// count only participants on the call whose video is not paused
				Participant part = call.getParticipant( p.getContactId());
				// Video capable means the video chat capability, or on a c2c call with SUT
				// enabled, being an SUT user.
				if ((p.isCapabilitySupported( "com.ibm.st.capVideoChat" )
				        || sutCall && PlatformUtil.isSutEnabled() && TelephonyCoreUtil.isSutUser( p)) 
				        && part != null
						&& ! part.isPaused()) {
					
					capabilityCount++;
				}
			}
			
    		// No capable person refuses, except when exactly one other person was selected, that
    		// person is offline, and SUT, SUT lite or FPCC is available, since such a call can
    		// still carry video.
    		if (capabilityCount == 0 && !(personCount == 1 && onlinePerson == 0 && 
    					(PlatformUtil.isSutEnabled() || TelephonyUtil.isSUTLiteCall(call) || PlatformUtil.isFPCCEnabled()))){
    			// allow video calls for the following cases:
    				// we are calling offline SUT user
    				// we are calling offline FPCC user
    				// we are calling SUT attendee.
				if(_logger.isLoggable(Level.FINER))
					_logger.log(Level.FINER, "ActionUtils.isVideoEnabled false.  Video capability count: 0");
				return false;
    		}
		}

		if(_logger.isLoggable(Level.FINER))
			_logger.log(Level.FINER, "ActionUtils.isVideoEnabled returning " + Boolean.toString(isConnecting));
        // Every remaining case comes down to the connection flag the caller passed.
        return isConnecting; 
    }
    
    
    public static boolean isPauseVideoOptionsVisible(Call call) {
        if (call == null) {
            return false;
        }
        return isPauseVideoOptionsAllowed(call);
    }
    
    public static boolean isPauseVideoOptionsEnabled(Call call) {
        if (call == null) {
            return false;
        }
        return isPauseVideoOptionsAllowed(call);
    }    
    
    /**
     * Needs an existing, unpaused video call whose provider supports muting participant video.
     */
    public static boolean isPauseVideoOptionsAllowed(Call call) {
        return 
            call.isVideoCall() &&
            !call.isPaused() &&
            call.isCapabilitySupported("muteParticipantVideo");
    }
    
    /**
     * Unlike the other Visible methods there is no null check here, so a null call would throw
     * inside isVideoOptionsAllowed.
     */
    public static boolean isVideoOptionsVisible(Call call) {
        return isVideoOptionsAllowed(call);
    }
    
    public static boolean isVideoOptionsEnabled(Call call) {
        return isVideoOptionsAllowed(call);
    }    
    
    /**
     * Only depends on the call already being video and not paused; no capability is required.
     */
    public static boolean isVideoOptionsAllowed(Call call) {
        return
            call.isVideoCall() &&
            !call.isPaused();
    }
    
    
    public static boolean isOtherActionsVisible(Call call) {
        if (call == null) {
            return false;
        }
        return isOtherActionsAllowed(call, isConnectingIntoCall(call)) ;
    }
    
    public static boolean isOtherActionsEnabled(Call call) {
        if (call == null) {
            return false;
        }
        return isOtherActionsAllowed(call, call.isConnected()) ;
    }    
    
    /**
     * Shared between isOtherActionsVisible and isOtherActionsEnabled.
     */
    public static boolean isOtherActionsAllowed(Call call, boolean isConnecting) {
        return isConnecting;
    }
    
    /**
     * Both variants use call.isConnected(), so visibility and enablement always match here.
     */
    public static boolean isMoreActionsVisible(Call call) {
        if (call == null) {
            return false;
        }
        return isMoreActionsAllowed(call, call.isConnected());
    }
    
    public static boolean isMoreActionsEnabled(Call call) {
        if (call == null) {
            return false;
        }
        return isMoreActionsAllowed(call, call.isConnected());
    }    
    
    /**
     * Shared between isMoreActionsVisible and isMoreActionsEnabled.
     */
    public static boolean isMoreActionsAllowed(Call call, boolean isConnecting) {
		return isConnecting;
    }
    
    
    

    
    public static boolean isChatVisible(Call call, Person[] people) {
        if (call == null) {
            return false;
        }
        return isChatAllowed(call, people, isConnectingIntoCall(call));
    }
    
    public static boolean isChatEnabled(Call call, Person[] people) {
        if (call == null) {
            return false;
        }
        return isChatAllowed(call, people, call.isConnected());
    }    

    /**
     * FPCC calls never offer chat; otherwise chat needs both the connection flag and at least one
     * person PeopleUtil reports as chattable.
     */
    public static boolean isChatAllowed(Call call, Person[] people, boolean connected) {
        
        if (TelephonyUtil.isFPCCCall(call))
            return false;
        boolean chattable = false;

        // An empty array leaves chattable false, so chat is refused.
        if ( people.length >= 1) {
        	// It's fine if one person can be chatted. We'll just chat with that person.
        	PersonInternal[] internalPersons = PeopleUtil.getChattablePersons(people);
        	if (internalPersons != null && internalPersons.length > 0) {
        		chattable = true;
		    }
        }
		
		// Both conditions are required; the people lookup above runs even when not connected.
		if (connected &&
		    chattable) {
			return true;
		}
		
		return false;        
    }
    

    
    
    public static boolean isInstantMeetingVisible(Call call, Boolean enable, Person[] people) {
        if (call == null) {
            return false;
        }
        return isInstantMeetingAllowed(call, enable, people, isConnectingIntoCall(call)) ;
    }    
    
    public static boolean isInstantMeetingEnabled(Call call, Boolean enable, Person[] people) {
        if (call == null) {
            return false;
        }
        return isInstantMeetingAllowed(call, enable, people, call.isConnected()) ;
    }    
    
    /**
     * Shared between isInstantMeetingVisible and isInstantMeetingEnabled.
     */
    public static boolean isInstantMeetingAllowed(Call call, Boolean enable, Person[] people, boolean connected) {
        // Connection is checked first, then the caller's enable flag, then whether anyone selected
        // can be chatted with.
        if (!connected) {
            return false;
        }
        
        boolean chattable = false;
        
        // The Boolean is unboxed here, so the caller must not pass null.
        if( !enable ){
        	return false;
        }
        
        // At least one chattable person turns the meeting on; who else is in the array does not
        // matter.
        PersonInternal[] chattablePeople = PeopleUtil.getChattablePersons(people);

        if ( chattablePeople != null &&
        	 chattablePeople.length > 0 ) {     	
        	chattable = true;
        }
        
        return chattable;
    }
    
    
    
    /**
     * @param supported whether the moderator control action is supported
     * @param ismoderator whether the local user is a moderator
     */
    public static boolean isModeratorControlActionVisible(Call call, boolean supported, boolean ismoderator) {
        // Visibility checks the call, pause, moderator role and whether the local user is in the
        // call; the participant list and local pause checks are left to the Enabled path.
        if (
            call != null && 
            !call.isPaused() && 
            ismoderator &&
            isConnectingIntoCall(call)
        ) {
            return supported ;
        }
        return false;
    }

    public static boolean isModeratorControlActionEnabled(Call call, boolean supported, boolean ismoderator) {
        if (call == null) {
            return false;
        }
        
        
        return isModeratorControlActionAllowed(call, supported, ismoderator, call.isConnected());
    }

    /**
     * Order matters only for which reason refuses first; every guard must pass before the
     * supported flag is returned.
     */
    public static boolean isModeratorControlActionAllowed(Call call, boolean supported, boolean ismoderator, boolean isCallConnected) {
        if (!isCallConnected) {
            return false;
        }
        
        if (!ismoderator) {
            return false;
        }

        if (call.isPaused()) {
            return false;
        }

        // A call with no participants, or whose list cannot be read, has nothing to moderate.
        try {
            if (call.getParticipants() == null ||
               call.getParticipants().size() == 0 ) {
           return false;
        	}
        } catch (TelephonyServiceException e) {
            return false;
        }
        
        // A paused local participant cannot use moderator controls; a failure reading it also
        // refuses.
        try {
            if (call.getLocalParticipant().isPaused()) {
            return false;
            }
        } catch (TelephonyServiceException e) {
            return false;
        }

        return supported ;
    }
    
    public static boolean isFullScreenVisible(Call call, EndpointDescriptor activeEndpoint) {
        if (call == null) {
            return false;
        }
        return isFullScreenAllowed(call, activeEndpoint, isConnectingIntoCall(call));
    }
    
    public static boolean isFullScreenEnabled(Call call, EndpointDescriptor activeEndpoint) {
        if (call == null) {
            return false;
        }
        return isFullScreenAllowed(call, activeEndpoint, call.isConnected());
    }        
    
    /**
     * Shared between isFullScreenVisible and isFullScreenEnabled.
     */
    public static boolean isFullScreenAllowed(Call call, EndpointDescriptor activeEndpoint, boolean isCallConnected) {
        // Full screen only applies to a video call; the remaining conditions need a connected,
        // unpaused call viewed on a computer endpoint.
        if (!call.isVideoCall()) {
            return false;
        }
        
        if (isCallConnected && !call.isPaused() && activeEndpoint != null && activeEndpoint.isComputer()) {
            return true;
        }
        
        return false;
        
    }
    
    public static boolean isMergeCallsVisible(Call call) {
        if (call == null) {
            return false;
        }
        return isMergeCallsAllowed(call);
    }
    
    public static boolean isMergeCallsEnabled(Call call) {
        if (call == null) {
            return false;
        }
        return isMergeCallsAllowed(call);
    }        
    
    /**
     * Requires the merge capability, a call that has not ended and is not FPCC, and exactly one
     * other call to merge with.
     */
    public static boolean isMergeCallsAllowed(Call call) {
        if (!call.isCapabilitySupported("mergeCalls")) {
            return false;
        }
        
        if (call.isEnded()) {
            return false;
        }
        
        if (TelephonyUtil.isFPCCCall(call))
            return false;
        
        try {
        	// Zero or two or more mergeable calls refuse, since only merging into a single call is
        	// handled.
        	List<?> list = call.getMergeableCalls();
        	if(list.size()==1)//only a single mergeable call is supported
        		return true;
            else
            	return false;
            	
        } catch (TelephonyServiceException e) {
        	if (_logger.isLoggable(Level.WARNING)) {
                _logger.log(Level.WARNING, e.getMessage(), e);
            }
            return true;
        }
    }
    
    
    public static boolean isTransferCallVisible(Call call) {
        if (call == null) {
            return false;
        }
        
        return isTransferCallAllowed(call, isConnectingIntoCall(call));
    }
    
    /**
     * Used only by isTransferFPCCCallVisible; unlike the general transfer rule, video calls are
     * refused before any capability check.
     */
    private static boolean isFPCCTransferCallAllowed(Call call, boolean connected) {
        if (!connected || call.isPaused() || call.isVideoCall()) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("transfer call not allowed");
            return false;
        }
                
        // Only FPCC calls with the transferFpccCall capability can transfer; the log below reports
        // the general transfer capabilities, not this one.
        if (TelephonyUtil.isFPCCCall(call) && call.isCapabilitySupported("transferFpccCall")) {
            return true;
        }
        if (_logger.isLoggable(Level.FINE)){
            _logger.fine("transfer not allowed, CAPABILITY_TRANSFER_CALL : " + 
                call.isCapabilitySupported("transferCall") + 
                ", CAPABILITY_TRANSFER_TO_DEVICE : " + call.isCapabilitySupported("transferToDevice"));
        }
        return false;
    }
    
    public static boolean isTransferCallEnabled(Call call) {
        if (call == null) {
            return false;
        }
        return isTransferCallAllowed(call, call.isConnected());
    }
    
    /**
     * Checks run in order: connection, pause, then capabilities; a call with transferCall or
     * transferToDevice returns true before the video check, so video calls with those capabilities
     * can still transfer.
     */
    public static boolean isTransferCallAllowed(Call call, boolean connected) {
        if (!connected) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("transfer call not allowed : isCallConnected is " + connected);
            return false;
        }
        
        if (call.isPaused()) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("transfer call not allowed : call is paused");
            return false;
        }
        
        if (call.isCapabilitySupported("transferCall") ||
            call.isCapabilitySupported("transferToDevice")) {
            return true;
        }
        
        // Only reached when neither transfer capability is present, so this line only changes the
        // logged reason.
        if (call.isVideoCall()){
        	if (_logger.isLoggable(Level.FINE))
        		_logger.fine("transfer call not allowed : call is video");
        	return false;
        }
                
        if (_logger.isLoggable(Level.FINE)){
            _logger.fine("transfer not allowed, CAPABILITY_TRANSFER_CALL : " + 
                call.isCapabilitySupported("transferCall") + 
                ", CAPABILITY_TRANSFER_TO_DEVICE : " + call.isCapabilitySupported("transferToDevice"));
        }
        return false;
    }

    /**
     * @param call
     * @return true if the call is active and has a local participant
     */
    public static boolean isConnectingIntoCall(Call call) {
        // Defines connecting for most Visible methods: active with a local participant, which can
        // hold before isConnected does.
        try {
            return call.isActive() && call.getLocalParticipant() != null;
        } catch (TelephonyServiceException e) {
            if (_logger.isLoggable(Level.WARNING)) {
                _logger.log(Level.WARNING, e.getMessage(), e);
            }
            return false;
        }
    }    
    
    /**
     * Takes an array of persons and iterates over them until it finds one that can accept a chat.
     * @param people array of persons to test
     * @return true if there is at least one such person in the list, otherwise false
     */
    public static boolean  atLeastOneIsCallable(Person[] people) {
    	// A null or empty array returns false; the loop stops at the first person PeopleUtil says
    	// can accept a chat.
    	boolean atLeastOneIsCallable = false;
    	if (people == null) return false;
    	for (int i = 0 ; i < people.length ; i++) {
    		if(PeopleUtil.canAcceptChat(people[i])) {
  				atLeastOneIsCallable = true;
    			break;
    		}
    	}
    	return atLeastOneIsCallable;
    }
    
	public static boolean isVideoSupported(Call call, EndpointDescriptor activeEndpoint)
    {
        // FPCC calls are reported as video capable without checking the endpoint or community.
        if (TelephonyUtil.isFPCCCall(call))
                return true;
		boolean supported = false;
        if (call != null){
			// Assumes the call is a CallInternal, both for its community id and for its device
			// controller.
			String commId = ((CallInternal) call).getCommunityId();
			try {
				// Every condition must hold: the community offers video chat or SUT video, the
				// call is connected and supports video and device control, the device controller
				// supports video, and the endpoint is a computer.
				supported = 
					(CommunityAdapter.isAllowVideoChat(commId) ||
					CommunityAdapter.isSUTVideoAvailable(commId))
					&&
					call.isConnected() && 
					call.isCapabilitySupported("video") &&
					call.isCapabilitySupported("avDeviceControl") &&
					(((CallInternal)call).getAudioVideoDeviceController()).isVideoSupported() && 
					activeEndpoint != null && activeEndpoint.isComputer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		return supported;
	}

    /**
     * Fills in the passed Menu with menu items for all call actions defined in the passed toolbarPath.
     * Action groups are separated by separators.
     * @param menu the menu, which must not yet be populated
     * @param toolbarPath the toolbar that identifies a list of actions in plugin.xml extensions
     * @param groupActions whether the action images are shown on the menu items
     */
    public static void addCallActionMenuItemsWithPath(final Menu menu, final ICallActionControl callActionControl, String toolbarPath, boolean groupActions) {
        if (menu == null || menu.isDisposed() || callActionControl == null || toolbarPath == null || toolbarPath.length() < 1) {
            _logger.warning(
                    "Cannot add menu items, " +
                    "menu=" + menu + " " +
                    "menu.isDisposed=" + (menu != null && menu.isDisposed()) + " " +
                    "control=" + callActionControl + " " +
                    "toolbarPath=" + toolbarPath);
        }

        // Actions come from the plugin, keyed by toolbar path and bound to the given control; no
        // actions means the menu is left untouched.
        List<CallAction> callActions = TelephonyUIPlugin.getDefault().getCallActionsForToolbarPath(callActionControl, toolbarPath);
        
        if (callActions == null || callActions.size() <= 0) {
            return;
        }
        
        // sort on group names
        if(_menuGroups == null)
        	_menuGroups = new TreeMap<String, List<CallAction>>(); 
        else
        	_menuGroups.clear();
            
        // Visible actions are grouped by menubar path; the TreeMap sorts groups by path text, and
        // within a group actions keep the plugin's order.
        for (final CallAction action : callActions) {
            if (action.isVisible(true)) {
            	
            	String menubarPath = action.getMenubarPath();
            	
            	
            	// Null and empty paths both map to the same undefined group.
            	if(menubarPath == null || menubarPath.length() == 0)
            		menubarPath = MENU_PATH_UNDEFINED;
            	
            	if(_menuGroups.containsKey(menubarPath)){
            		
            		List<CallAction> _acts = _menuGroups.get(menubarPath);
            		_acts.add(action);
            		
            	}
            	else{
            		
            		ArrayList<CallAction> _acts = new ArrayList<CallAction>();
            		_acts.add(action);
            		_menuGroups.put(menubarPath, _acts);
            	}
            	
            }
            else {
                // the action won't be added to the menu
                action.dispose();
            }
        }
        
        if(_menuGroups != null){
        	
        	Iterator<String> groups = _menuGroups.keySet().iterator();
        	boolean _first =  true;
        	
        	// A separator goes before every group except the first, e.g. three groups give two
        	// separators.
        	while(groups.hasNext()){
        		
        		if(_first)
        			_first = false;
        		else
        		{
        			MenuItem sep = new MenuItem(menu, SWT.SEPARATOR);
        		}
        	
        		List<CallAction> _actions = _menuGroups.get(groups.next());
        		for(final CallAction action:_actions){
        			
        			// Actions with no menu text get no item but do not break the group; a group
        			// whose actions all lack text still gets its separator.
        			if (action.getMenuText() == null ||
        			        action.getMenuText().length() < 1) {
        			        _logger.warning("Cannot add this action to extras as menu text not defined : " + action.getClass().getName());
        			        continue;
        			    }
        			    
        			    // determine if this action provides a cascading menu
        			    boolean hasCascadingMenu = (action instanceof MenuEnabledCallAction) || action.getMenuCreator() != null;
        			    MenuItem menuItem = null;
        			    if (hasCascadingMenu) {
        			        menuItem = new MenuItem(menu, SWT.CASCADE);
        			        menuItem.setText(action.getMenuText());
        			        menuItem.setEnabled(action.isEnabled());
        			        if (groupActions) {
        			            setActionImageOnMenuItem(action, menuItem);
        			        }
        			        // The submenu shell is parented to the new item and handed to the
        			        // creator, which returns the menu actually attached.
        			        Menu cascadingMenu = new Menu(menuItem);
        			        menuItem.setMenu(action.getMenuCreator().getMenu(cascadingMenu));
        			    }
        			    else {
        				menuItem = new MenuItem(menu, SWT.NONE);
        			        menuItem.setText(action.getMenuText());
        			        menuItem.setEnabled(action.isEnabled());
        			        if (groupActions) {
        			            setActionImageOnMenuItem(action, menuItem);
        			        }
        			        // Plain items run the action with no event when selected; cascading
        			        // items have no selection listener, as their submenu handles choices.
        			        menuItem.addSelectionListener(new SelectionAdapter() {
        					public void widgetSelected(SelectionEvent e) {
        					        action.runWithEvent(null);
        				        }
        			        });
        			    }
        		}
        	}
        }
    }
    
    /**
     * Both images are created up front, but only the one matching the action's enabled state at
     * this moment is shown; the item does not change image if the action's state changes later.
     */
    private static void setActionImageOnMenuItem(final Action action, final MenuItem menuItem) {
        final Image image = (action.getImageDescriptor() != null) ? action.getImageDescriptor().createImage() : null;
        final Image disabledImage = (action.getDisabledImageDescriptor() != null) ? action.getDisabledImageDescriptor().createImage() : null;
        if (image != null || disabledImage != null) {
            if (action.isEnabled()) {
                if (image != null) {
                    menuItem.setImage(image);
                }
            }
            else {
                if (disabledImage != null) {
                    menuItem.setImage(disabledImage);
                }
            }
            
            // dispose when menu item goes away
            if (image != null || disabledImage != null) {
                menuItem.addDisposeListener(new DisposeListener() {
                    public void widgetDisposed(DisposeEvent arg0) {
                        if (image != null && !image.isDisposed()) {
                            image.dispose();
                        }
                        if (disabledImage != null && !disabledImage.isDisposed()) {
                            disabledImage.dispose();
                        }
                        // intentionally break the reference to the listener object so it can be GC'ed
                        ((MenuItem) arg0.getSource()).removeDisposeListener(this);
                    }
                });
            }
        }
    }
    

    /**
     * Visibility for FPCC transfer uses the active-with-local-participant test as the connection
     * flag; there is no matching Enabled method.
     */
    public static boolean isTransferFPCCCallVisible(Call call) {
        if (call == null) {
            return false;
        }
        return isFPCCTransferCallAllowed(call, isConnectingIntoCall(call));
    }
}
