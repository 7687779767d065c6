/*
 * Person action that starts a computer audio call with its persons and reports its label and
 * enablement according to which call path applies. When a third-party provider is available and
 * allowed and the call-computer action is shown, it uses the third-party voice check. Otherwise it
 * falls back to the conference service check with the computer endpoint, and the label becomes the
 * plain call text when the call is a SIP trunk call. It is never visible itself; other actions
 * look it up by id and run it.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

public class CallComputerPersonAction extends PersonAction {

	public void run() {
		TelephonyUtil.startSTAudio(getPersons());
	}

    public boolean isVisible() {
        // Always hidden, so it is reached only through delegates that look it up by id.
        return false;
    }
	
    @Override
    public ImageDescriptor getImageDescriptor() {
        ImageDescriptor imgDesc = ImageUtils.getImageDescriptor("images/oneUI/CallComputer_18x18.png");
        if (SwtUtils.usingHighContrast()) {
            return SwtUtils.getScaledImageDescriptor(imgDesc);
        }
        return imgDesc;        
    }

    public String getText() {
		// Label order: the third-party path gives the call-computer text, a SIP trunk call through
		// the conference service gives the plain call text, and anything else gives the
		// call-computer text.
		if(isThirdPartyAvailableAndAllowed() && TelephonyUtil.isShowCallComputerAction()){
			return Messages.call_computer;
		}else if(ServiceProviderUtil.isSIPTrunkCall("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", getPersons())){
		    return Messages.call;
		}else{
			return Messages.call_computer;
		}
	}

	public boolean isEnabled() {  
        // A video-call override that applies to these persons, together with a valid video
        // selection, disables the audio option before any other check.
        if(TelephonyUIPlugin.isHideAudioCallOptionDueToVideoCallOverride(getPersons()) && TelephonyUtil.isValidCallSelection(getPersons(), "video")) {
            return false;
        }
	    if(isThirdPartyAvailableAndAllowed() && TelephonyUtil.isShowCallComputerAction()) {	        
	        // On the third-party path, enablement is whether the persons make a valid voice
	        // selection.
	        return TelephonyUtil.isValidCallSelection(getPersons(), "voice");
	    }else {
	        return TelephonyUtil.isValidAudioCallSelection("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", EndpointManager.getComputerEndpoint(), getPersons());
	    }
	}
	
	/**
	 * Both ENABLED and TEXT are fired because the label, like the enablement, depends on the
	 * persons and on the provider state.
	 */
	public void refreshStatus() {
		firePropertyChange(IAction.ENABLED, null, null);
		firePropertyChange(IAction.TEXT, null, null);
	}

	private boolean isThirdPartyAvailableAndAllowed(){
	    // The provider must be available, checked with the argument false, and either the
	    // community must allow third-party providers or the SUT service must be available.
	    return (ServiceProviderUtil.isThirdPartyProviderAvailable(false) &&
	            (CommunityAdapter.isAllowThirdPartyProvider() || CommunityAdapter.isSUTServiceAvailable()));
	}
}
