package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.capability.Capability;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.locationawareness.LocationPreferencePage;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceListener;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore;
import com.ibm.collaboration.realtime.ui.managedprefs.PreferenceStoreMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods for showing and hiding the telephony preference pages.
 */
public class PreferencesUtil {
    // The Id of the Telephony and Audio/Video top-level preference page
    private static final String PREFS_TELEPHONY = TelephonyAudioVideoPreferencePage.class.getName();

    // The Id of the Meetings referral page for the Telephony and Audio/Video
    // top-level preference page entry.
    private static final String PREFS_TELEPHONY_MTGS_REFER =
        "com.ibm.rtc.meetings.telephony.ui.preferences.telephonyavreferralpage";

    // The Ids of the telephony sub-pages
    private static final String PREFS_TELEPHONY_NUMBERS = PreferredNumbersPreferencePage.class.getName();
    private static final String PREFS_CALL_WINDOW = CallWindowPreferencePage.class.getName();
    private static final String PREFS_SOUND_ALERTS = SoundAlertsPreferencePage.class.getName();

    // Id of the telephony connection settings preference page
    private static final String PREFS_CONNECTION_SETTINGS =
        TelephonyConnectionSettingsPreferencePage.class.getName();

    private static CallRoutingPreferencePage _callRoutingPreferences = null;
    private static PreferredNumbersPreferencePage _preferredNumbersPreferencePage = null;

    private static String _callRoutingPreferencePageId = SametimeCallRoutingPreferencePage.class.getName();
    private static String _oldcallRoutingPreferencePageId = null;

    private static boolean _telephonyPreferencesEnabled = false;
    private static boolean _voicePreferencesEnabled = false;

    private static boolean _telephonyConnectionConferencePreferencesEnabled = false;

    private static ServiceListener _serviceListener;

    /**
     * Utility method to disable the preferences associated with telephony, including the top-level telephony pages.
     * 
     * The set of preference pages will be managed so that this procedure can be called multiple times safely.
     */
    public static synchronized void disablePreferencesForSametimeEntry() {
        // The top-level pages are filtered in a second queued runnable, which runs after the one
        // disableTelephonyPreferences may have queued.
        disableTelephonyPreferences();

        DisplayLoop.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                logger.logp(Level.FINE, CNAME, "disablePreferencesForSametimeEntry",
                    "Disabling top-level telephony preferences");

                WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY);
                WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY_MTGS_REFER);
            }
        });
    }

    /**
     * Utility method to disable the preferences associated with telephony. Certain preference pages will be made
     * visible or hidden, depending on the set of services available.
     * 
     * The set of preference pages will be managed so that this procedure can be called multiple times safely.
     */
    public static synchronized void disableTelephonyPreferences() {
        // The flag is cleared before the page work is queued, so repeated calls queue at most one
        // disable until enableTelephonyPreferences sets it again.
        if (_telephonyPreferencesEnabled) {
            _telephonyPreferencesEnabled = false;
            // When the display is already disposed no page is filtered and the connection settings
            // page is not refreshed, yet the flag is still cleared.
            if (!DisplayLoop.getDisplay().isDisposed()) {
                DisplayLoop.getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        logger.logp(Level.FINE, CNAME, "disableTelephonyPreferences",
                            "Disabling telephony preferences");

                        WorkbenchAdapter.getInstance().filterPreferencePage(_callRoutingPreferencePageId);

                        // Preferred numbers stay visible while either the community telephony
                        // service or a third-party provider is available, even with telephony
                        // preferences disabled.
                        if (!(CommunityAdapter.isTelephonyServiceAvailable() || ServiceProviderUtil
                            .isThirdPartyProviderAvailable(false))) {
                            logger.logp(Level.FINE, CNAME, "disableTelephonyPreferences",
                                "Disabling preferred numbers");

                            WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY_NUMBERS);
                        }

                        // _voicePreferencesEnabled is read on the display thread when the runnable
                        // runs, so a voice enable or disable queued in between changes which pages
                        // get hidden.
                        if (!_voicePreferencesEnabled) {
                            logger.logp(Level.FINE, CNAME, "disableTelephonyPreferences",
                                "Disabling voice preferences");

                            // Hide the whole telephony page, or only its sub-pages
                            // when the connection settings page stays visible.
                            if (shouldHideTelephonyConnectionSettingsPreferencePage()) {
                                WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY);
                            } else {
                                WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_CALL_WINDOW);
                                WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_SOUND_ALERTS);
                                WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY_NUMBERS);
                            }
                        }
                    }
                });

                // Runs on the calling thread after the disable is queued, with
                // _telephonyPreferencesEnabled already false, so an active third-party provider no
                // longer keeps the connection settings page shown.
                refreshTelephonyConnectionSettingsPreferencePage();
            }
        }
    }

    /**
     * This method disables the call routing preference pages but does not
     * disable the ancestors.
     */
    public static void disableCallRoutingPreferences() {
        logger.fine("Disabling call routing preferences");

        DisplayLoop.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                WorkbenchAdapter.getInstance().filterPreferencePage(_callRoutingPreferencePageId);
            }
        });
    }

    /**
     * Disables the preferences that depend on the login state: the telephony, voice and video preferences.
     */
    public static synchronized void disableLoginDependentPreferences() {
        disableTelephonyPreferences();
        disableVoicePreferences();
        disableVideoPreferences();
    }

    /**
     * Disables video preferences of the corresponding desktop client. Nothing to disable.
     */
    public static void disableVideoPreferences() {
    }

    /**
     * Disables voice preferences of the corresponding desktop client
     */
    public static synchronized void disableVoicePreferences() {
        // Both the flag change and the page filtering happen only on the first call after an
        // enable; later calls do nothing.
        if (_voicePreferencesEnabled) {
            _voicePreferencesEnabled = false;

            // The pages stay visible while telephony preferences are enabled
            if (!_telephonyPreferencesEnabled) {
                DisplayLoop.getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        logger.logp(Level.FINE, CNAME, "disableVoicePreferences",
                            "Disabling voice preferences");

                        if (shouldHideTelephonyConnectionSettingsPreferencePage()) {
                            WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY);
                        } else {
                            WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_CALL_WINDOW);
                            WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_SOUND_ALERTS);
                            WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY_NUMBERS);
                        }
                    }
                });
            }
        }
    }

    /**
     * Enable the preferred numbers preference page.
     * 
     */
    public static void enablePreferredNumberPreferences() {
        // When the telephony UI is hidden every enable method returns early, so no page can be
        // made visible by this class.
        if (TelephonyUIPlugin.isHideTelephonyUI()) {
            // The telephony UI is hidden; skip the enablement.
            logger.logp(Level.FINE, CNAME, "enablePreferredNumberPreferences",
                "Ignoring request to enable preferred numbers");
            return;
        }

        DisplayLoop.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                logger.logp(Level.FINE, CNAME, "enablePreferredNumberPreferences", "Enabling preferred numbers");

                WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY);
                WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY_NUMBERS);
            }
        });
    }

    /**
     * Disable the preferred numbers and call routing preference pages.
     * 
     */
    public static void disablePreferredNumberPreferences() {
        if (TelephonyUIPlugin.isHideTelephonyUI()) {
            // The telephony UI is hidden; skip the disablement.
            logger.logp(Level.FINE, CNAME, "disablePreferredNumberPreferences",
                "Ignoring request to disable preferred numbers");
            return;
        }

        DisplayLoop.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                logger.logp(Level.FINE, CNAME, "disablePreferredNumberPreferences", "Disabling preferred numbers");

                WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY_NUMBERS);
                WorkbenchAdapter.getInstance().filterPreferencePage(_callRoutingPreferencePageId);
            }
        });
    }

    /**
     * Utility method to enable telephony preferences pages. Only enable the telephony preferences for call window and
     * sound alerts if they're not already enabled.
     * 
     * The set of preference pages will be managed so that this procedure can be called multiple times safely.
     */
    public static synchronized void enableTelephonyPreferences() {
        if (TelephonyUIPlugin.isHideTelephonyUI()) {
            // The telephony UI is hidden; skip the enablement.
            logger.logp(Level.FINE, CNAME, "enableTelephonyPreferences",
                "Ignoring request to enable telephony preferences");
            return;
        }

        // The base pages are unfiltered only on the first enable; the preferred numbers and call
        // routing pages below are unfiltered on every call.
        if (!_telephonyPreferencesEnabled) {
            _telephonyPreferencesEnabled = true;
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    logger.logp(Level.FINE, CNAME, "enableTelephonyPreferences",
                        "Enabling telephony preferences");

                    WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY);
                    WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_CALL_WINDOW);
                    WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY_MTGS_REFER);
                    WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_SOUND_ALERTS);
                }
            });
        }

        DisplayLoop.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY_NUMBERS);

                // Show the current call routing page, and hide a replaced one,
                // only when SUT telephony is in use.
                if ((!PlatformUtil.isSutEnabled() && CommunityAdapter.isAllowTelephony())
                    || CommunityAdapter.isSUTServiceAvailable()) {
                    WorkbenchAdapter.getInstance().unfilterPreferencePage(_callRoutingPreferencePageId);

                    // _oldcallRoutingPreferencePageId is never reset, so the replaced page is
                    // filtered again on every later enable.
                    if (null != _oldcallRoutingPreferencePageId) {
                        WorkbenchAdapter.getInstance().filterPreferencePage(_oldcallRoutingPreferencePageId);
                    }
                }
            }
        });

        // Called after _telephonyPreferencesEnabled is set, so an active third-party provider now
        // keeps the connection settings page shown.
        refreshTelephonyConnectionSettingsPreferencePage();
    }

    /**
     * Enables video preferences of the corresponding desktop client
     */
    public static void enableVideoPreferences() {
        // Nothing to enable
    }

    /**
     * Enables voice preferences of the corresponding desktop client
     */
    public static synchronized void enableVoicePreferences() {
        if (TelephonyUIPlugin.isHideTelephonyUI()) {
            // The telephony UI is hidden; skip the enablement.
            logger.logp(Level.FINE, CNAME, "enableVoicePreferences",
                "Ignoring request to enable voice preferences");
            return;
        }

        if (!_voicePreferencesEnabled) {
            _voicePreferencesEnabled = true;
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    logger.logp(Level.FINE, CNAME, "enableVoicePreferences",
                        "Enabling voice preferences");

                    // Enable the Telephony and Audio/Video page, whether it is
                    // directly displayed or in the Meetings shelf.
                    WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY);
                    WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY_MTGS_REFER);

                    WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_CALL_WINDOW);
                    WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_SOUND_ALERTS);

                    // Unlike disableTelephonyPreferences, the community telephony service alone
                    // does not make preferred numbers visible here.
                    if (ServiceProviderUtil.isThirdPartyProviderAvailable(false)) {
                        logger.logp(Level.FINE, CNAME, "enableVoicePreferences",
                            "Enabling preferred numbers");

                        WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY_NUMBERS);
                    }
                }
            });
        }
    }

    /**
     * @return the call routing preference page.
     */
    public static synchronized CallRoutingPreferencePage getCallRoutingPreferencePage() {
        return _callRoutingPreferences;
    }

    /**
     * @param callRoutingPreferencePage the call routing preference page.
     */
    public static synchronized void setCallRoutingPreferencePage(CallRoutingPreferencePage callRoutingPreferencePage) {
        _callRoutingPreferences = callRoutingPreferencePage;
    }

    /**
     * @return the callRoutingPreferencePageId
     */
    public static synchronized String getCallRoutingPreferencePageId() {
        return _callRoutingPreferencePageId;
    }

    /**
     * @param callRoutingPreferencePageId the callRoutingPreferencePageId to set. If the specified ID is null or is the
     *        same as the current ID then nothing happens. Otherwise, the old ID is saved and filtered, and the new ID
     *        is filtered unless telephony preferences are enabled. Note that LocationPreferencePage is accessed so that
     *        it can be updated with the latest ID.
     */
    public static synchronized void setCallRoutingPreferencePageId(final String callRoutingPreferencePageId) {
        // Filter the call routing preference page if telephony has not been enabled.

        if (null != callRoutingPreferencePageId
            && !callRoutingPreferencePageId.equals(_callRoutingPreferencePageId)) { // only change if id not the same

            // save the old ID for filtering
            _oldcallRoutingPreferencePageId = _callRoutingPreferencePageId;

            // set and make known the latest ID
            _callRoutingPreferencePageId = callRoutingPreferencePageId;
            // LocationPreferencePage keeps its own copy of the call routing page ID, so it must be
            // told of every change or it will refer to the replaced page.
            LocationPreferencePage.setCallRoutingPreferencePageId(callRoutingPreferencePageId);

            // The runnable reads _oldcallRoutingPreferencePageId when it runs on the display
            // thread, not when it is queued, so a second ID change before it runs makes it filter
            // the newer old ID and skip the one saved here.
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    WorkbenchAdapter.getInstance().filterPreferencePage(_oldcallRoutingPreferencePageId);

                    // _telephonyPreferencesEnabled is also read at run time; if telephony was
                    // enabled before this change, the new page stays visible because
                    // enableTelephonyPreferences unfilters _callRoutingPreferencePageId on each
                    // call.
                    if (!_telephonyPreferencesEnabled) {
                        WorkbenchAdapter.getInstance().filterPreferencePage(callRoutingPreferencePageId);
                    }
                }
            });
        }
    }

    /**
     * @return the preferred numbers preference page.
     */
    public static synchronized PreferredNumbersPreferencePage getPreferredNumbersPreferencePage() {
        return _preferredNumbersPreferencePage;
    }

    /**
     * @param preferredNumbersPreferencePage the preferred numbers preference page.
     */
    public static synchronized void setPreferredNumbersPreferencePage(
        PreferredNumbersPreferencePage preferredNumbersPreferencePage) {
        _preferredNumbersPreferencePage = preferredNumbersPreferencePage;
    }

    /**
     * Determines whether the TelephonyConnectionSettingsPreferencePage should be hidden.
     * 
     * @return false when a 3rd party provider is active and telephony preferences are enabled, or when the capability
     *         is registered and the 'hideUI' property is not set to "true"; true otherwise.
     */
    private static boolean shouldHideTelephonyConnectionSettingsPreferencePage() {
        // When a 3rd party telephony provider is active, then we always want to show the telephony preference page
        // entry.
        boolean providerActive =
            ServiceProviderUtil.isThirdPartyProviderAvailable(true) && _telephonyPreferencesEnabled;
        if (providerActive) {
            return false;
        }

        // TODO: Fix the use of hard-coded strings. Figure out how to
        // establish these Capability id's as a constant somewhere.
        if (isCapabilityRegistered("ume.integration.id")) {
            // This is the same plug-in ID as MEETINGS_SHELF_PLUGIN_ID; the two must stay equal.
            final ManagedPreferenceStore store = getManagedPreferenceStore("com.ibm.rtc.meetings.shelf");
            // With the capability registered but no store for the shelf plug-in, the page is shown
            // rather than hidden.
            if (store == null) {
                return false;
            } else {
                // Only the exact string "true" hides the page; null, empty or "TRUE" leave it
                // visible.
                return "true".equals(store.getString("hideUI"));
            }
        } else {
            // Without the capability and without an active provider, the connection settings page
            // is always hidden.
            return true;
        }
    }

    /**
     * Gets the ManagedPreferenceStore for the specified plug-in.
     * 
     * @param pluginId the id of the plug-in for which preferences are required.
     * @return the managed preference store.
     */
    public static ManagedPreferenceStore getManagedPreferenceStore(final String pluginId) {
        return PreferenceStoreMgr.getInstance().getPreferenceStore(pluginId);
    }

    /**
     * @param capabilityId the id of the capability to look for
     * @return true if a capability with the given id is registered
     */
    private static boolean isCapabilityRegistered(final String capabilityId) {
        // A linear scan by ID; returns true at the first match, so duplicate IDs make no
        // difference.
        final ListIterator<Capability> it = CapabilityUtil.getCapabilities().listIterator();
        while (it.hasNext()) {
            final Capability currentCapability = it.next();
            if (capabilityId.equals(currentCapability.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Evaluates whether the TelephonyConnectionSettingsPreferencePage preference page should be made visible, and
     * shows or hides it accordingly.
     */
    public static void refreshTelephonyConnectionSettingsPreferencePage() {
        // The decision uses the current flag values on the calling thread, while the resulting
        // filter change is applied later on the display thread.
        final boolean shouldHideTelephonyConnectionSettingsPreferencePage =
            shouldHideTelephonyConnectionSettingsPreferencePage();
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("shouldHideTelephonyConnectionSettingsPreferencePage=" +
                shouldHideTelephonyConnectionSettingsPreferencePage);
        }

        if (shouldHideTelephonyConnectionSettingsPreferencePage) {
            disableTelephonyConnectionSettingsPreferences();
        } else {
            enableTelephonyConnectionSettingsPreferences();
        }
    }

    /**
     * Disables the TelephonyConnectionSettingsPreferencePage preference page.
     * 
     * The set of preference pages will be managed so that this procedure can be called multiple times safely.
     */
    private synchronized static void disableTelephonyConnectionSettingsPreferences() {
        // _telephonyConnectionConferencePreferencesEnabled starts false, so a disable before any
        // enable filters nothing.
        if (_telephonyConnectionConferencePreferencesEnabled) {
            _telephonyConnectionConferencePreferencesEnabled = false;
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_CONNECTION_SETTINGS);
                }
            });
        }
    }

    /**
     * Enable the TelephonyConnectionSettingsPreferencePage preference page.
     * 
     * The set of preference pages will be managed so that this procedure can be called multiple times safely.
     */
    private synchronized static void enableTelephonyConnectionSettingsPreferences() {
        if (TelephonyUIPlugin.isHideTelephonyUI()) {
            // The telephony UI is hidden; skip the enablement.
            return;
        }

        // Showing the connection settings page also unfilters both top-level entries, because a
        // sub-page cannot be shown under a filtered parent.
        if (!_telephonyConnectionConferencePreferencesEnabled) {
            _telephonyConnectionConferencePreferencesEnabled = true;
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Show the Telephony and Audio/Video pages along with the
                    // connection settings page.
                    WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY);
                    WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY_MTGS_REFER);
                    WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_CONNECTION_SETTINGS);
                }
            });
        }
    }

    /**
     * Registers a service listener to enable/disable the preferred numbers preference page.
     */
    public synchronized static void registerServiceListener() {
        // The listener is created and registered only once; later calls leave the existing
        // registration unchanged.
        if (null == _serviceListener) {
            _serviceListener = new ServiceListener() {
                @Override
                public void handleServiceAvailable(final ServiceEvent event) {
                    event.getProviderId();
                    // Any service becoming available shows the preferred numbers page, whichever
                    // provider raised the event.
                    enablePreferredNumberPreferences();
                }

                @Override
                public void handleServiceUnavailable(final ServiceEvent event) {
                    // Preferred numbers are hidden only when neither a third-party nor an internal
                    // conferencing provider is still available, so losing one of several services
                    // keeps the page.
                    if (!ServiceProviderUtil.isThirdPartyProviderAvailable(false) &&
                        !ServiceProviderUtil.isInternalConferencingProviderAvailable()) {
                        disablePreferredNumberPreferences();
                    }
                }

                @Override
                public void handleServiceUpdated(final ServiceEvent event) {
                }
            };

            // Registered with a newly created service provider manager; the listener is never
            // removed.
            ProviderFactory.getInstance().createServiceProviderManager().addServiceListener(_serviceListener);
        }
    }

    public static final String MEETINGS_SHELF_PLUGIN_ID = "com.ibm.rtc.meetings.shelf";

    protected final static Logger logger = Logger.getLogger(PreferencesUtil.class.getPackage().getName());

    private final static String CNAME = PreferencesUtil.class.getName();
}
