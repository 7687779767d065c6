/*
 * Group action that starts a computer audio call with the group's members. run passes only the
 * online members, using the showOnlineOnly filtering inherited from CallGroupAction, while
 * isEnabled checks all members against the conference service and the computer endpoint. The
 * action is shown only when the call-computer option is on and voice chat is allowed.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.resource.ImageDescriptor;

public class CallComputerGroupAction extends CallGroupAction {

	public void run() {
		// Uses getOnlinePersons, so offline members are left out only when the showOnlineOnly
		// preference is set.
		TelephonyUtil.startSTAudio(getOnlinePersons());
	}

	public boolean isVisible() {
	    if ((TelephonyUtil.isShowCallComputer()) && CommunityAdapter.isAllowVoiceChat()){
	        return true;
	    }
	    return false;
	}

	public boolean isEnabled() {
		// Enablement is judged on every member, including offline ones, not on the filtered list
		// that run uses.
		return TelephonyUtil.isValidAudioCallSelection("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", EndpointManager.getComputerEndpoint(), getAllPersons());
	}

	public String getText() {
		return Messages.call_computer;
	}

	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor imgDesc = ImageUtils.getImageDescriptor("images/oneUI/CallComputer_18x18.png");
		// In high-contrast mode the same image is returned through
		// SwtUtils.getScaledImageDescriptor.
		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(imgDesc);
		}
		return imgDesc;
	}

}
