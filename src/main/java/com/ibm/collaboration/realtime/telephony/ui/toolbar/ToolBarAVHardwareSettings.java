/*
 * Toolbar and menu action that opens the audio/video hardware settings dialog through the base
 * class. ActionUtils decides whether it is visible and enabled, based on the current call and the
 * device in use.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

/**
 * Tool to show AV Hardware Settings
 *
 *
 */
public class ToolBarAVHardwareSettings extends CallAction {

	@Override
    public void dispose() {
	}
	
	@Override
	public void run() {
		super.openAVHardwareSettingsDialog();
	}
	
	@Override
    public String getToolTipText() {
    		// The tooltip passes the label through SwtUtils.removeMnemonic, while getMenuText
    		// returns the same label unchanged.
    		return SwtUtils.removeMnemonic(Messages.menu_av_hardware_settings);
    }

	@Override
    public String getMenuText() {
    		return Messages.menu_av_hardware_settings;
    }
	
	@Override
	public boolean isVisible() {
		return ActionUtils.isAVHardwareSettingsVisible(getCall(), getDeviceInUse());
	}

	@Override
    public boolean isEnabled() {
		// The base-class check comes first, so ActionUtils is consulted only when CallAction
		// itself allows the action.
		if (!super.isEnabled()) {
			return false;
		} else {
			return ActionUtils.isAVHardwareSettingsEnabled(getCall(), getDeviceInUse());
		}
	}
}
