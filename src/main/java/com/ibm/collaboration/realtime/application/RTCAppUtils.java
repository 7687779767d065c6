package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.icu.util.TimeZone;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;

/**
 * This class provides application specific utility methods
 */
public class RTCAppUtils {

	private static PreferenceManager _prefMgr = null;
		
	/**
	 * Returns the workspace URL
	 * 
	 * @exception IOException if the URL could not be resolved
	 * @return Workspace URL
	 */
	public static URL getWorkspaceUrl() throws IOException {
		// Platform.resolve turns a bundle-relative or other platform URL into a native file URL.
		return Platform.resolve(Platform.getInstanceLocation().getURL());
	}
	

	/**
	 * Returns the workspace directory
	 * 
	 * @exception IOException if the URL could not be resolved
	 * @return Workspace directory
	 */
	public static File getWorkspaceDir() throws IOException {
		return new File(getWorkspaceUrl().getFile());
	}
	
	/**
	 * Returns true if this application is running in stand alone mode
	 */
	public static boolean isStandalone() {
		
		return WorkbenchAdapter.isRunning();				
	}
	
	/**
	 * Replaces the JVM default timezones EST and MST with the
	 * America/New_York and America/Denver zones.
	 */
	public static void remapJvmTimezones() {
		String tzId = TimeZone.getDefault().getID();
		if (tzId.equals("EST")) {
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		} else if (tzId.equals("MST")) {
			TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
		}
	}
	
	/**
	 * Removes a fixed set of preference pages from the preference manager
	 */
	public static void filterPreferencePages() {
		filterPreferencePage("com.ibm.collaboration.realtime.privacy.PrivacyPreferencePage");
		filterPreferencePage("com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences");
		filterPreferencePage("com.ibm.collaboration.realtime.chat.logging.prefs");
		filterPreferencePage("com.ibm.collaboration.realtime.filetransfer.prefs");
		filterPreferencePage("com.ibm.collaboration.realtime.meetings.MeetingPreferencesPage");
		filterPreferencePage("com.ibm.collaboration.realtime.palettes.page1");
		filterPreferencePage("com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyAudioVideoPreferencePage");
		filterPreferencePage("com.ibm.rtc.meetings.telephony.ui.preferences.telephonyavreferralpage");
		filterPreferencePage("com.ibm.collaboration.realtime.people.ui.BusinessCardAuthPreferencePage");
	}
	
	/**
	 * The manager is cached after the first call. A workbench started later with a different
	 * manager is not seen.
	 */
	private static PreferenceManager getPreferenceManager() {
		if (_prefMgr != null) {
			return _prefMgr;
		}
		
		_prefMgr = WorkbenchAdapter.getInstance().getPreferenceManager();	
		return _prefMgr;
	}
	
	/**
	 * Removes only the first node whose id matches at each level it searches. Once a root node
	 * matches, the remaining roots are not searched.
	 */
	public static void filterPreferencePage(String pageId) {
		PreferenceManager mgr = getPreferenceManager();
		IPreferenceNode[] subNodes = mgr.getRootSubNodes();
		if (subNodes == null) {
			return;
		}
		
		for (int i = 0; i < subNodes.length; i++) {
			IPreferenceNode node = subNodes[i];
			// Ids are compared exactly. compareTo == 0 is the same as equals here.
			if (node.getId().compareTo(pageId) == 0) {
				mgr.remove(node);
				break;
			} else {
				filterPreferencePage(pageId, node);
			}
		}
	}
	
	/**
	 * Searches depth first. The search stops within a node at the first direct child that matches,
	 * and still recurses into the siblings that come before it.
	 */
	private static void filterPreferencePage(String pageId, IPreferenceNode node) {
		IPreferenceNode[] subNodes = node.getSubNodes();
		for (int i = 0; i < subNodes.length; i++) {
			IPreferenceNode subNode = subNodes[i];
			if (subNode.getId().compareTo(pageId) == 0) {
				node.remove(subNode);
				break;
			} else {
				filterPreferencePage(pageId, subNode);
			}
		}	
	}
}
