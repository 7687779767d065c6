package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.LogMessages;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

/**
 * This class handles adding and removing activities from the workbench based on the state of
 * various components of Sametime and based on what platform Sametime is running on
 */
public class SametimeActivityHelper {

	public static final String PREF_ENABLE_SAMPLE_ST_SHELF = "enableSampleSametimeShelf"; //$NON-NLS-1$
	public static final String PREF_ENABLE_ORGTREE = "enableOrgTree"; //$NON-NLS-1$
	public static final String ACTIVITY_ID_SAMPLE_ST_SHELF = "com.ibm.sametime.sample.shelf.activity"; //$NON-NLS-1$
	public static final String ACTIVITY_ID_ADVANCED = "com.ibm.sametime.advanced.ui"; //$NON-NLS-1$
	public static final String ACTIVITY_ID_INSTANTSHARE = "com.ibm.sametime.advanced.ui.instantshare"; //$NON-NLS-1$
	public static final String ACTIVITY_ID_ORGTREE = "com.ibm.sametime.orgtree.activity"; //$NON-NLS-1$
	private final static Logger logger = Logger.getLogger(SametimeActivityHelper.class.getName());
	/**
	 * Created eagerly when the class loads, so every caller shares this one instance and the
	 * preference listener is tied to it.
	 */
	private static SametimeActivityHelper instance = new SametimeActivityHelper();

	private SametimeActivityHelper() {
	}

	public static SametimeActivityHelper getInstance() {
		return instance;
	}

	/**
	 * This method checks to see if any of the components requiring activities are enabled
	 * and enables their corresponding activites. Also a preference change listener is added
	 * to listen for the enablement preferences changing
	 */
	public void checkActivityState() {
		// Runs once before the listener is registered, so the current preference values take
		// effect even if none of them ever changes.
		checkActivities();

		IEclipsePreferences prefs = WorkbenchAdapter.getInstance()
				.getEclipsePreferences("com.ibm.collaboration.realtime", false); //$NON-NLS-1$
		// A new listener is added on every call, so calling this method twice makes each later
		// preference change run the check twice.
		prefs.addPreferenceChangeListener(new IPreferenceChangeListener() {

			public void preferenceChange(PreferenceChangeEvent event) {
				// Only these three keys trigger a recheck; "enableInstantShare" is not among them,
				// so changing it alone takes effect only at the next check caused by another key.
				boolean activityChange = false;
				if (event.getKey().equals(PREF_ENABLE_SAMPLE_ST_SHELF)) {
					activityChange = true;
				} else if (event.getKey().equals("enableAdvanced")) { //$NON-NLS-1$
					activityChange = true;
				} else if (event.getKey().equals(PREF_ENABLE_ORGTREE)) {
					activityChange = true;
				}

				if (activityChange) {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer(NLS.bind(LogMessages.prefChangedCheckingActivity, event.getKey()));
					}
					checkActivities();
				}
			}
		});
	}

	/*
	 * This reviews and update each of the needed activities that require particular preference
	 * settings to be enabled to be shown.
	 */
	private synchronized void checkActivities() {
		final IWorkbenchActivitySupport activitySupport = PlatformUI.getWorkbench().getActivitySupport();
		// A copy is edited here, so the workbench sees nothing until the whole set is handed back
		// in one call.
		final Set<String> enabledActivityIds = new HashSet<String>(activitySupport.getActivityManager()
				.getEnabledActivityIds());

		boolean changed = false;
		//check to see if the "advanced" features are enabled
		if (checkActivity(ACTIVITY_ID_ADVANCED, new String[] { "enableAdvanced" }, //$NON-NLS-1$
				enabledActivityIds)) {
			changed = true;
		}
		if (checkActivity(ACTIVITY_ID_SAMPLE_ST_SHELF, new String[] { PREF_ENABLE_SAMPLE_ST_SHELF },
				enabledActivityIds)) {
			changed = true;
		}
		if (checkActivity(ACTIVITY_ID_ORGTREE, new String[] { PREF_ENABLE_ORGTREE }, enabledActivityIds)) {
			changed = true;
		}
		// Instant share is shown if either key is true, because enableComponent returns on the
		// first key that qualifies.
		if (checkActivity(ACTIVITY_ID_INSTANTSHARE, new String[] { "enableInstantShare", //$NON-NLS-1$
				"enableAdvanced" }, enabledActivityIds)) { //$NON-NLS-1$
			changed = true;
		}

		// The set is handed back only when some activity actually changed, which avoids needless
		// workbench updates.
		if (changed) {
			// Activity changes must run on the UI thread, and a preference change can arrive on
			// any thread, so the update is queued asynchronously.
			SwtUtils.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					activitySupport.setEnabledActivityIds(enabledActivityIds);
				}
			});
		}
	}

	/*
	 * Updates the enabled set of activities based on the "preference key" being enabled
	 */
	private boolean checkActivity(String activityId, String[] prefKeys, Set<String> enabledActivityIds) {
		boolean changed = false;
		//figure out if the activity should be shown/enabled
		if (enableComponent(prefKeys)) {
			if (!enabledActivityIds.contains(activityId)) {
				enabledActivityIds.add(activityId);
				changed = true;
				if (logger.isLoggable(Level.FINER)) {
					logger.finer(NLS.bind(LogMessages.addingActivity, activityId));
				}
			}
		} else {
			if (enabledActivityIds.contains(activityId)) {
				enabledActivityIds.remove(activityId);
				changed = true;
				if (logger.isLoggable(Level.FINER)) {
					logger.finer(NLS.bind(LogMessages.removingActivity, activityId));
				}
			}
		}
		return changed;
	}

	/*
	 * determine whether any of the given preference keys is enabled in preferences, that the
	 * platform is not limited to restricted usage, and that the UI disabled flag is not set.
	 */
	private boolean enableComponent(String[] prefKeys) {
		for (String key : prefKeys) {
		// A key with no stored value reads as false, so a component stays hidden until its
		// preference is set.
		boolean val = Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime", key, false, null); //$NON-NLS-1$
		// Limited-use mode or a disabled UI hides every component, whatever its preference says.
		if (val && !PlatformUtil.isLimitedUse() && !LoginUtil.isUiDisabled()) {
			return true;
		}
		}
		return false;
	}
}
