package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.ui.IStartup;

/**
 * Joins the telephony UI to the client at the workbench's start: its community adapter follows the
 * communities' log-ins (telephony services, policies, preferences) from then on.
 */
public class TelephonyStartup implements IStartup {

	public void earlyStartup() {
		// Eclipse calls earlyStartup outside the UI thread; this only registers the adapter and
		// makes no widgets.
		CommunityUtil.registerCommunityListener(new CommunityAdapter());
	}
}
