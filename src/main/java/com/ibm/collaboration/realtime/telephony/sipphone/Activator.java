package com.ibm.collaboration.realtime.telephony.sipphone;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

/** Plug-in of the first-party SIP soft phone; its preference store keeps the phone's account settings. */
public class Activator extends RtcUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.sipphone"; //$NON-NLS-1$

	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}
}
