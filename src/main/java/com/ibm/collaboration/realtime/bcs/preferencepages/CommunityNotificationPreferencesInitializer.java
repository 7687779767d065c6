/*
 * Registers the default values of the notification keys that CommunityNotificationPreferencePage
 * defines, then saves the plug-in preferences. These defaults are the ones that page's
 * performDefaults restores.
 */
package com.ibm.collaboration.realtime.bcs.preferencepages;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class CommunityNotificationPreferencesInitializer extends AbstractPreferenceInitializer
{

    @SuppressWarnings("deprecation")
    @Override
    public void initializeDefaultPreferences()
    {
        Preferences p = BroadcastSuitePlugIn.getDefault().getPluginPreferences();
        
        // Every community type notification defaults to off. Do-not-disturb blocks broadcasts and
        // chat room notifications by default, while in-meeting blocks neither. Being added to a
        // chat room alerts by default.
        p.setDefault(CommunityNotificationPreferencePage.NOTIFY_OPEN_PREF_KEY, false);
        p.setDefault(CommunityNotificationPreferencePage.NOTIFY_PRIVATE_PREF_KEY, false);
        p.setDefault(CommunityNotificationPreferencePage.NOTIFY_MODERATED_SUBSCRIBE_PREF_KEY, false);
        p.setDefault(CommunityNotificationPreferencePage.NOTIFY_MODERATED_PUBLISH_PREF_KEY, false);
        p.setDefault(CommunityNotificationPreferencePage.BLOCK_CHATROOM_ON_DO_NOT_DISTURB, true);
        p.setDefault(CommunityNotificationPreferencePage.BLOCK_CHATROOM_ON_IN_MEETING, false);
        p.setDefault(CommunityNotificationPreferencePage.BLOCK_ON_DO_NOT_DISTURB, true);
        p.setDefault(CommunityNotificationPreferencePage.BLOCK_ON_IN_MEETING, false);
        p.setDefault(CommunityNotificationPreferencePage.NOTIFY_CHATROOM_ADDMEMBER, true);
        
        BroadcastSuitePlugIn.getDefault().savePluginPreferences();
    }
}
