/*
 * Buddy-list action for calling someone's computer from the selected contacts. It runs the
 * call-computer person action with the selected persons and chooses its tooltip according to
 * whether the call is a SIP trunk call. Toolbar enablement is the conference-service audio check
 * on the computer endpoint. The enabled and disabled icons are resolved once from the current
 * theme and cached, with default images as the fallback. init records the toolbar instance in a
 * static field.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.themes.ITheme;

public class CallComputerViewActionDelegate extends BaseTelephonyBuddyListDelegate{
	private PersonAction callComputerAction;
	/**
	 * Set only when init is called with type 1, and overwritten by the last such instance.
	 */
	private static CallComputerViewActionDelegate toolBarInstance;	

    private ImageDescriptor callCom_view_action_desc;
    private ImageDescriptor callCom_view_action_disabledDesc;
    
	public void run() {
		// The person action is looked up on each run and given the current selection's persons
		// just before running.
		callComputerAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.CallComputerPersonAction");
		callComputerAction.setPersons(getPersons());
		callComputerAction.run();
	}

    public String getToolTipText(){
        // Both branches strip the mnemonic, so the tooltip never shows an accelerator marker.
        if(ServiceProviderUtil.isSIPTrunkCall("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", getPersons())){
			return SwtUtils.removeMnemonic(Messages.call);
		}else{
			return SwtUtils.removeMnemonic(Messages.call_computer);
		}
    }
    
    public boolean isVisible() {
        TelephonyUtil.isShowCallComputerAction();
        return false;
    }

    public void init(int type){
		super.init(type);
		// type 1 is the toolbar view
		if(1 == type){
			setToolBarInstance(this);
		}
	}
	
    private static void setToolBarInstance(CallComputerViewActionDelegate obj) {
    	toolBarInstance = obj;
    }

    public static CallComputerViewActionDelegate getToolBarInstance() {
        return toolBarInstance;
    }

    protected boolean isEnabledForToolBar(List personList){
        // Firing TOOL_TIP_TEXT here makes the tooltip recompute each time toolbar enablement is
        // checked, so it can switch between the call and call-computer text. The check uses
        // getPersons, not the personList argument.
        firePropertyChange(IAction.TOOL_TIP_TEXT, null, null);
		return TelephonyUtil.isValidAudioCallSelection("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", EndpointManager.getComputerEndpoint(), getPersons());
    }

    public ImageDescriptor getImageDescriptor() {
    	// The descriptor is resolved once and cached, so a theme change after the first call does
    	// not change it.
    	if (callCom_view_action_desc == null) {
    		ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
    		// Only the com.ibm.oneui.theme theme is checked for a theme-specific icon path; a
    		// missing key falls through to the default image.
    		if (theme != null && "com.ibm.oneui.theme".equalsIgnoreCase(theme.getId())) {
    			String imagePath = theme.getString("com.ibm.collaboration.realtime.telephony.ui.CallComputerIcon");
    			if (imagePath != null) {
    				callCom_view_action_desc = TelephonyUIPlugin.getDefault().getImageDescriptor(imagePath);
    			}
    		}

    		if (callCom_view_action_desc == null) {
				callCom_view_action_desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/CallComputer_18x18.png");
    		}
    	}

    	// High-contrast scaling is applied on each call and is not cached, so the cached field
    	// always holds the unscaled descriptor.
    	if (SwtUtils.usingHighContrast()) {
    		return SwtUtils.getScaledImageDescriptor(callCom_view_action_desc);
    	}
    	return callCom_view_action_desc;
	}

    public ImageDescriptor getDisabledImageDescriptor() {
    	if (callCom_view_action_disabledDesc == null) {
    		ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
    		if (theme != null && "com.ibm.oneui.theme".equalsIgnoreCase(theme.getId())) {
    			// Uses the same theme lookup as the enabled icon, with the disabled-icon key and
    			// its own default image.
    			String imagePath = theme.getString("com.ibm.collaboration.realtime.telephony.ui.CallComputerIconDisabled");
    			if (imagePath != null) {
    				callCom_view_action_disabledDesc = TelephonyUIPlugin.getDefault().getImageDescriptor(imagePath);
    			}
    		}

    		if (callCom_view_action_disabledDesc == null) {
    			callCom_view_action_disabledDesc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/CallComputer_18x18_d.png");
    		}
    	}

    	if (SwtUtils.usingHighContrast()) {
    		return SwtUtils.getScaledImageDescriptor(callCom_view_action_disabledDesc);
    	}
    	return callCom_view_action_disabledDesc;
	}

}
