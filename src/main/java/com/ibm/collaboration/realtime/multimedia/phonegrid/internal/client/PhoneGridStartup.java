package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IStartup;

/**
 * Joins the phone grid client to the client at the workbench's start: its community adapter
 * follows the communities' log-ins (publishing the user's voice address), and the client listens
 * for calls from then on.
 */
public class PhoneGridStartup implements IStartup {

	public void earlyStartup() {
		// Registered first and kept even when init fails, so community log-ins are still followed;
		// the init failure is only logged.
		CommunityUtil.registerCommunityListener(new CommunityAdapter());
		try {
			Client.getInstance().init();
		} catch (PhoneGridException e) {
			Logger.getLogger(PhoneGridStartup.class.getName()).log(Level.WARNING, e.getMessage(), e);
		}
	}
}
