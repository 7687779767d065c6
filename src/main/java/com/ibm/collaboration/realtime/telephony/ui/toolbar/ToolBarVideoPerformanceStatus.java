/*
 * Toolbar action that opens the video statistics dialog for the current call. It is enabled only
 * when the call is connected, not paused, and uses a computer endpoint, and it is shown only when
 * the video statistics preference is also on.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;

public class ToolBarVideoPerformanceStatus extends CallAction {

	public ToolBarVideoPerformanceStatus() {
		super();
	}
	
	public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarVideoPerformanceStatus";
	
	@Override
	public void run() {
		// Rechecks the enabled state, so a stale toolbar click does nothing.
		if (!isEnabled()) {
			return;
		}
		getControl().openVideoStatisticsDialog();
	}


	@Override
	public String getToolTipText() {
		return Messages.video_stats_labelAudioVideoPerformanceToolTip;
	}

	public String getMenuText() {
		return Messages.show_video_stats;
	}
	
	@Override
	public boolean isEnabled() {		
		if (!super.isEnabled()) {
			return false;
		}
		Call call = getCall();
		if (call.isConnected() && ( ! call.isPaused()) && (call.getEndpoint() != null)
			 && call.getEndpoint().isComputer()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isVisible() {
		
		// Both the preference and the enabled check must hold.
		if (Preferences.getEnableVideoStatistics() && isEnabled()) {
			return true;
		} else {
			return false;
		}
	}

	
}
