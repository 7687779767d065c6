/*
 * Activates the STI telephony plugin and holds its SUT settings. When SUT is enabled, start
 * registers the plugin as a shutdown listener and adds a community listener that passes each
 * log-in event to doHandleCommunityLoginEvent on a new thread. The preference methods read and
 * write the host, host excludes, match length and last community id in the plugin preference
 * store, always through the static instance the constructor records.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.platform.IShutdownListener;
import com.ibm.rcp.platform.PersonalityPlatform;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin implements IShutdownListener {

	/**
	 * Set by the constructor and cleared by stop, so getDefault returns null before construction
	 * or after stop, and every preference method then fails.
	 */
	private static Activator plugin;

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.sti"; //$NON-NLS-1$

	private static final String SUT_HOST = "sutHost";
	private static final String SUT_HOST_EXCLUDES = "sutHostExcludes";
	private static final String SUT_MATCH_LENGTH = "sutMatchLength";
	private static final int DEFAULT_SUT_MATCH_LENGTH = 7;
	private static final String[] NO_EXLCUDES = {};

	public Activator() {
		plugin = this;
	}

	@Override public void start(BundleContext context) throws Exception {
		super.start(context);
		if (PlatformUtil.isSutEnabled()) {
			PersonalityPlatform.addShutdownListener(this);
			// the call service provider reaches the telephony server of each community the user logs in to;
			// the adapter waits for the provider, so a log-in is handed to it off the community's thread
			com.ibm.collaboration.realtime.im.community.CommunityUtil.registerCommunityListener(
					new com.ibm.collaboration.realtime.telephony.sti.service.CommunityAdapter() {
						public void handleCommunityLoginEvent(final com.ibm.collaboration.realtime.im.community.CommunityLoginEvent event) {
							new Thread(() -> doHandleCommunityLoginEvent(event), "STI log-in").start(); //$NON-NLS-1$
						}
					});
		}
	}

	@Override public void stop(BundleContext context) throws Exception {
		plugin = null;
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Registered only when start found SUT enabled; it hands shutdown to the call service provider
	 * and always returns true.
	 */
	public boolean handleShutdown() {
		STICallServiceProvider.handleShutdown();
		return true;
	}

	public int getSUTMatchLength() {
		int len = getDefault().getPreferenceStore().getInt(SUT_MATCH_LENGTH);
		// A stored 0 or negative length falls back to 7, and an unset int preference reads as 0,
		// so 7 is also the default.
		return (len > 0) ? len : DEFAULT_SUT_MATCH_LENGTH;
	}
	
	public String getSUTHost() {
		return getDefault().getPreferenceStore().getString(SUT_HOST);
	}
	
	public String[] getSUTHostExcludes() {
		String excludes = getDefault().getPreferenceStore().getString(SUT_HOST_EXCLUDES);
		// An unset or empty value gives the shared empty array; otherwise the text is split on
		// bare commas without trimming, so "a, b" yields "a" and " b".
		if (excludes == null || excludes.length() <= 0)
			return NO_EXLCUDES;
		else
			return excludes.split(",");
	}
	
	public void setSUTHost(String host) {
		savePreference(SUT_HOST, host);
	}

	public void setSUTHostExcludes(String hostExcludes) {
		savePreference(SUT_HOST_EXCLUDES, hostExcludes);
	}

	private static final String LAST_SUT_COMMUNITY_ID = "lastSutCommunityId";

	public void setLastSUTCommunityId(String communityId) {
		savePreference(LAST_SUT_COMMUNITY_ID, communityId);
	}

	private void savePreference(String key, String value) {
		// The cast requires a persistent store; a null value resets the key to its default instead
		// of storing null.
		IPersistentPreferenceStore store = (IPersistentPreferenceStore) getDefault().getPreferenceStore();
		if (value == null) 
			store.setToDefault(key);
		else 
			store.setValue(key, value);
		// Every change is saved at once, and a failed save is swallowed without any log.
		try {
			store.save();
		} catch (IOException ignore) {
		}
	}
	
}
