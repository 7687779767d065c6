package com.ibm.collaboration.realtime.telephony.sipphone;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.sipphone.accounts.SIPAccount;
import com.ibm.collaboration.realtime.telephony.sipphone.community.CommunityAdapter;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * Plug-in of the first-party SIP soft phone; its preference store keeps the phone's account settings.
 * From its start, its community adapter follows the log-ins (the account's community, the SIP page).
 */
public class Activator extends RtcUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.sipphone"; //$NON-NLS-1$

	private static Activator plugin;

	public Activator() {
		// The last instance the platform creates is the one getDefault returns. It is null before
		// then.
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The account type is set before the listener goes in, so it is in place by the time the
		// adapter hears of any log-in.
		registerAccountType();
		CommunityUtil.registerCommunityListener(new CommunityAdapter());
	}

	/** SIP accounts of the platform's accounts manager are made as {@link SIPAccount}s. */
	public static void registerAccountType() {
		// This is a system property, so it holds for the whole JVM and stays after the plug-in
		// stops.
		System.setProperty("com.ibm.rcp.accounts.type.FPCC-SIP", SIPAccount.class.getName()); //$NON-NLS-1$
	}
}
