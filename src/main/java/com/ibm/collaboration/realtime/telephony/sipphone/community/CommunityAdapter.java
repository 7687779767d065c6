/*
 * Reacts to community login and logout events by preparing first-party SIP settings and showing or
 * hiding its preference page. On login with first-party SIP enabled, it loads the shared
 * PreferenceStorage if needed, records the community id, and unfilters the page unless early
 * startup is enabled. On logout with SIP enabled and early startup off, it filters the page again.
 * Service, status and lifecycle events cause no action.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.community;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.telephony.sipphone.preferences.FirstPartySIPPreferenceUtil;
import com.ibm.collaboration.realtime.telephony.sipphone.preferences.PreferenceStorage;
import com.ibm.collaboration.realtime.telephony.sipphone.service.FPCCServiceUtil;

public class CommunityAdapter implements CommunityListener
{
    public void handleCommunityLoginEvent(CommunityLoginEvent event)
    {
        // event type 1: logged in
        if (1 == event.getType() && FPCCServiceUtil.isFirstPartySipEnabled())
        {
            PreferenceStorage preferenceStorage = PreferenceStorage.getInstance();
            // Loads saved settings only once, so the community id below is written into storage
            // that already holds the stored values.
            if (!preferenceStorage.isSettingsLoaded())
            {
                preferenceStorage.loadSettings();
            }
            // Save Community id to PreferenceStore
            preferenceStorage.setCommunityId(event.getCommunityId());

            // If early startup is enabled, do not unfilter preference page until
            // First Party SIP server is started.
            if (!FPCCServiceUtil.isEarlyStartupEnabled())
            {
                // Add FPSIP preference page
                FirstPartySIPPreferenceUtil.unfilterPreferencePage();
            }
        }

        // event type 2: logged out
        if (2 == event.getType() && FPCCServiceUtil.isFirstPartySipEnabled()
                && !FPCCServiceUtil.isEarlyStartupEnabled())
        {
            // Remove FPSIP preference page
            FirstPartySIPPreferenceUtil.filterPreferencePage();
        }
    }

    public void handleCommunityServiceEvent(CommunityServiceEvent event)
    {
    }

    public void handleCommunityStatusEvent(CommunityStatusEvent event)
    {
    }

    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event)
    {
    }
}
