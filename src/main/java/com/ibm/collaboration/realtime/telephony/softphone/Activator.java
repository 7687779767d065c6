package com.ibm.collaboration.realtime.telephony.softphone;

import com.ibm.collaboration.realtime.telephony.internal.CallManagerImpl;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.mfw.service.AbstractSoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.mfw.service.MFWSoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.service.SoftphoneServiceProvider;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Plug-in of the soft phone: owns the one SIP soft phone of the client and lists the call service
 * providers that place their calls through it.
 */
public class Activator extends RtcUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.softphone"; //$NON-NLS-1$

	private static Activator plugin;
	/**
	 * Static, so there is one SIP provider for the JVM, not one per plug-in instance.
	 */
	private static AbstractSoftphoneServiceProvider sipProvider;

	public Activator() {
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Made on first call and kept. The lock keeps two callers from getting two providers.
	 */
	public static synchronized AbstractSoftphoneServiceProvider getSIPSoftphoneServiceProvider() {
		if (sipProvider == null)
			sipProvider = new MFWSoftphoneServiceProvider();
		return sipProvider;
	}

	/** The call service providers that are soft-phone providers. */
	public static List<SoftphoneServiceProvider> getSoftphoneServiceProviders() {
		// A new list on each call, built from the call manager's providers at that moment;
		// changing it does not reach the manager.
		List<SoftphoneServiceProvider> list = new ArrayList<SoftphoneServiceProvider>();
		for (CallServiceProvider p : CallManagerImpl.getInstance().getProviders())
			if (p instanceof SoftphoneServiceProvider)
				list.add((SoftphoneServiceProvider) p);
		return list;
	}
}
