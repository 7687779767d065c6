package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;

/**
 * Handy utility class for working with live text 
 *
 */
public class LiveTextCoreUtils {

	private static final Logger logger = Logger.getLogger(LiveTextCoreUtils.class.getName());

	/**
	 * LiveText preference
	 */
	public static final String PREF_ENABLE_ST_LIVETEXT = "enableSametimeLiveText";

	/**
	 * RCP bundle IDs
	 */
	public static final String RCP_TOOLBOX_ADMIN_BUNDLE = "com.ibm.rcp.toolbox.admin";
	public static final String RCP_ANNOTATION_BUNDLE = "com.ibm.rcp.annotation";

	/**
	 * RCP live text XPD preferences
	 */
	public static final String PREF_RCP_LIVE_TEXT_TOOLBOX_ENABLE_RECOGNIZERS = "toolboxenableRecognizers";
	public static final String PREF_RCP_LIVE_TEXT_ENABLED = "ANNOTATIONS_DEFAULT";

	/**
	 * RCP Widget preferences
	 */
	public static final String PREF_RCP_WIDGETS_TOOLBOX_VISIBLE_CHILD = "toolboxvisibleChild";

	/**
	 * RCP toolbox XPD preference
	 */
	public static final String PREF_TOOLBOX_VISIBLE_MASTER = "toolboxvisibleMaster";

	/** The livetext service type. */
	public static final String LIVETEXT_SERVICE_TYPE = "com.ibm.collaboration.realtime.ui.LiveTextProvider"; //$NON-NLS-1$

	/** The cached flag indicating if a live text provider is available. */
	private static Boolean liveTextProviderAvailable = null;

	private static Boolean enableSametimeLiveText = null;
	
	/**
	 * Determine whether live text is enabled or not.
	 * @return boolean
	 */
	public static boolean liveTextEnabled(){
		IPreferencesService preferencesService = Platform.getPreferencesService();
		boolean liveTextEnabled = false;
		boolean recognitionEnabledAndVisible;
		
		// In standalone mode both the product preference and the annotation preference must be on,
		// and the result is pushed back into the RCP preferences.
		if (PlatformUtil.isStandalone()) {
			boolean enableSTLiveTextPref = preferencesService.getBoolean(
					"com.ibm.collaboration.realtime",
					PREF_ENABLE_ST_LIVETEXT, false, null);
			boolean enableXPDLiveTextPref = preferencesService.getBoolean(
					RCP_ANNOTATION_BUNDLE, PREF_RCP_LIVE_TEXT_ENABLED, true,
					null);

			liveTextEnabled = enableSTLiveTextPref && enableXPDLiveTextPref;

			enableLiveTextPrefs(liveTextEnabled, enableSTLiveTextPref);
		}
		else {
            
			// Check to see if XPD live text/toolbox is enabled (in eclipse builds only)
			recognitionEnabledAndVisible = false;
			
            // Non-standalone builds need an RCP base version of at least 623 before the toolbox
            // and annotation preferences are even consulted.
            int baseVersion = PlatformUtil.getVersionAsInt(PlatformUtil.getRcpBaseVersion());
			if(baseVersion >= 623)
                recognitionEnabledAndVisible = true;
			if(recognitionEnabledAndVisible){
				boolean toolboxVisibleMaster = preferencesService.getBoolean(
						RCP_TOOLBOX_ADMIN_BUNDLE, 
						PREF_TOOLBOX_VISIBLE_MASTER, true, null);
				boolean toolboxEnableRecognizers = preferencesService.getBoolean(
						RCP_TOOLBOX_ADMIN_BUNDLE, 
						PREF_RCP_LIVE_TEXT_TOOLBOX_ENABLE_RECOGNIZERS, true, null);
				boolean annotationsDefault = preferencesService.getBoolean(
						RCP_ANNOTATION_BUNDLE,
						PREF_RCP_LIVE_TEXT_ENABLED, true, null);
				recognitionEnabledAndVisible = (toolboxVisibleMaster && toolboxEnableRecognizers && annotationsDefault);
			}			
            liveTextEnabled = recognitionEnabledAndVisible;
		}
		
		if (liveTextEnabled){
			// Provider availability is looked up once and cached for the process; a lookup
			// exception caches false.
			if (LiveTextCoreUtils.liveTextProviderAvailable == null) {
				// This will cache the availability of LiveTextProvider service
				try {
					Object result = ServiceHub.getService(LIVETEXT_SERVICE_TYPE);
					LiveTextCoreUtils.liveTextProviderAvailable = new Boolean(result != null);
				}
				catch (Exception e) {
					LiveTextCoreUtils.liveTextProviderAvailable = Boolean.FALSE;
				}
			}

			// Reached only when the preferences allow live text; the final answer then depends on
			// the cached provider availability.
			liveTextEnabled = LiveTextCoreUtils.liveTextProviderAvailable;
		}
		
		return liveTextEnabled;
	}

	private static void enableLiveTextPrefs(boolean liveTextPref, boolean enableST){
		// Preferences are rewritten only when the requested state differs from the last one
		// written, so repeated checks do not keep writing them.
		if(enableSametimeLiveText == null || enableSametimeLiveText.booleanValue() != liveTextPref) {
			enableSametimeLiveText = new Boolean(liveTextPref);
			if (liveTextPref){
				doEnableLiveTextPrefs(Boolean.TRUE);

			} else {
				//If the ST Livetext pref was disabled and the XPD toolbox master was not enabled, then do nothing
				//If the ST Livetext pref was disabled and the XPD toolbox master was enabled, then disable all
				//relevant RCP preferences again
				if(!enableST && 
						Platform.getPreferencesService().getBoolean("com.ibm.rcp.toolbox.admin", "toolboxvisibleMaster", false, null)){
					doEnableLiveTextPrefs(Boolean.FALSE);
				}
			}
		}
	}
	
	private static void doEnableLiveTextPrefs(Boolean value){
		//Switch the relevant livetext/toolbox preferences accordingly 
		//This switches preferences directly (needed for XPD) since
		//there is no other way to programmatically switch them.
		if (logger.isLoggable(Level.FINE)){
			logger.fine(NLS.bind("Toggling XPD livetext/toolbox pref enablement to [{0}]", value));	 //$NON-NLS-1$
		}
		// Values are written as the strings "true" or "false" into the instance scope; nothing
		// here flushes the nodes.
		IScopeContext instanceScope = new InstanceScope();
		IEclipsePreferences toolboxPrefs = instanceScope.getNode(RCP_TOOLBOX_ADMIN_BUNDLE);
		IEclipsePreferences annotationsPrefs = instanceScope.getNode(RCP_ANNOTATION_BUNDLE);

		toolboxPrefs.put(PREF_RCP_LIVE_TEXT_TOOLBOX_ENABLE_RECOGNIZERS, value.toString());
		toolboxPrefs.put(PREF_TOOLBOX_VISIBLE_MASTER, value.toString());
		annotationsPrefs.put(PREF_RCP_LIVE_TEXT_ENABLED, value.toString());
	}

	public static boolean widgetsEnabled(){
		return Platform.getPreferencesService().getBoolean(
				RCP_TOOLBOX_ADMIN_BUNDLE, 
				PREF_RCP_WIDGETS_TOOLBOX_VISIBLE_CHILD, false, null);
	}
}
