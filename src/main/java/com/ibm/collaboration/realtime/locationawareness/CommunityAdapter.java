/*
 * Listens for community login, logout and lifecycle events and drives the location plug-in from
 * them. A login event (type 1) schedules a delayed system job that sets up LocationPlugin once and
 * may cache the user's email as the user name. The job then configures the location server, marks
 * the plug-in logged in and hands it the community. A logout event (type 2) runs a job that marks
 * the plug-in logged out. When token authentication holds the login back, a lifecycle event of
 * type 5 schedules it later, and the loginScheduled flag keeps track of this. The static helpers
 * pick the community to use and work out the user name, keeping userName and principalName in
 * static fields shared by every instance.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.location.strings.LogMessages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.LoginUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CommunityAdapter implements CommunityListener  {

	/**
	 * Compared with the PREF_USERID_TYPE preference to decide whether the local person's email
	 * becomes the user name.
	 */
	private static final String USERID_EMAIL    = "email";

	// Cache the username
	private static String userName = null;

    private static final Logger mLogger = Logger.getLogger(CommunityAdapter.class.getName());

    // Cache the PrincipalName
    private static String principalName = null;

    /**
     * Set when a login job has been scheduled; handleCommunityLifecycleEvent schedules one only
     * while this is false, so a login deferred for a missing token still runs once.
     */
    private boolean loginScheduled;

	/**
	 * Handle the login event.
	 */
	public void handleCommunityLoginEvent (CommunityLoginEvent event)
	{
		if (mLogger.isLoggable(Level.FINE)) {
			mLogger.log (Level.FINE, "handleCommunityLoginEvent: " + event.getType() + ", "
                    + event.getCommunityId());
		}

		if (1 == event.getType())
		{
		    // if we don't use token authentication, or call this method after getting it
		    Boolean useTokens = Boolean.valueOf(Platform.getPreferencesService().getString("com.ibm.collaboration.realtime.bcs", "useTokens", "false", null));
	        // Boolean.valueOf yields true only for "true" in any case, so a missing or other value
	        // means tokens are off and the job is scheduled at once; with tokens on and no token
	        // yet, scheduling waits for the lifecycle event.
	        if ((useTokens && getCommunity().getLoginToken() != null) || !useTokens) {
	            loginScheduled = true;
	            scheduleLoginJob(event.getCommunityId());
	        } else {
	            loginScheduled = false;
	        }
		}
		else if (2 == event.getType())
		{
			// logout handling runs in a system job
			Job job = new Job("LocationCommunityLogoutJob") {
				// Runs off the event thread; the preference page is re-evaluated after the
				// logged-in flag is cleared so visibility reflects the logged-out state.
				protected IStatus run(IProgressMonitor monitor) {
                    LocationPlugin.getDefault().loggedIn(false);
                    SetPrefPageVisibilityJob.setPreferencePageVisibility();
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule(0L);
		}
		mLogger.log(Level.FINE, "handleCommunityLoginEvent exit");
	}

	private void scheduleLoginJob(final String communityId) {
        Job job = new Job ("LocationCommunityLoginJob")
        {
            protected IStatus run(IProgressMonitor monitor)
            {
              if ( mLogger.isLoggable(Level.FINE)) {
                mLogger.log (Level.FINE, "scheduleLoginJob enter: "+communityId );
                  }

                // initialize the location plug-in once
                LocationPlugin plugin = LocationPlugin.getDefault();
                // Locking on the shared plugin instance means that when several login jobs
                // overlap, only one of them can do the one-time setup.
                synchronized (plugin) {
                    if (mLogger.isLoggable(Level.FINE)) {
                        mLogger.log(Level.FINE, "LocationPlugin.initialize entry.  Initialized:" + plugin.isInitialized);
                    }
                    if (!plugin.isInitialized) {
                        String methodName = "doInitialize";
                        mLogger.entering(LocationPlugin.className, methodName);
                        // Starts with a blank test location, then restores the last subnet and MAC
                        // address saved in the plug-in properties into the current network
                        // location.
                        plugin.currentTNL = plugin.new TestableNetLocation("", "", "", "", "", "", "");
                        plugin.currentNetLoc.setSubnetID(plugin.getProperty("lastKnowncurrentSubnetID"));
                        plugin.currentNetLoc.setMacAddr(plugin.getProperty("lastKnowncurrentMacAddr"));
                        // isInitialized is set only inside this branch, so while disableProcessing
                        // is present the block above runs again on every login job.
                        if (plugin.getProperty("disableProcessing") == null) {
                            if (mLogger.isLoggable(Level.FINEST)) {
                                mLogger.log(Level.FINEST, LogMessages.optin_and_manual_print,
                                        new Object[]{"?", Boolean.valueOf(plugin.manualMode)});
                            }
                            plugin.clearLocProfile();

                            // start every community with an empty location
                            com.ibm.collaboration.realtime.Location location = new com.ibm.collaboration.realtime.Location();
                            location.setCallMe(false);
                            location.setCity("");
                            location.setCountryName("");
                            location.setState("");
                            location.setPhoneNumber("");
                            location.setUserDefinedLocationName("");
                            location.setPostalCode("");
                            location.setTimeZoneId("");
                            location.setActualTimeZoneId("");
                            location.setCustomAttributes(new HashMap<>());
                            // The raw-type cast is unchecked; an element that is not a
                            // CommunityInternal fails with ClassCastException only when the loop
                            // reaches it.
                            for (CommunityInternal internal : (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities()) {
                                internal.setLocation(location);
                            }

                            // A missing nlsDebug property gives false, since equalsIgnoreCase
                            // returns false for null.
                            plugin.nlsDebug = "true".equalsIgnoreCase(plugin.getProperty("nlsDebug"));
                            plugin.lastKnownCountryCode = plugin.getProperty("lastKnownCountryCode");
                            plugin.lastKnownPostalCode = plugin.getProperty("lastKnownPostalCode");
                            plugin.lastKnownPersonalLocation = plugin.getProperty("lastKnownPersonalLocation");
                            plugin.timezoneIDs = plugin.getProperty("timezoneIDs");
                            // The test job is created only when none exists, so repeated setup
                            // keeps the existing job.
                            if (plugin.testLocationJob == null) {
                                plugin.testLocationJob = plugin.new TestLocationJob();
                            }
                            mLogger.exiting(LocationPlugin.className, methodName);
                            plugin.isInitialized = true;
                        }
                    }
                    mLogger.log(Level.FINE, "LocationPlugin.initialize exit.");
                }

                if ( mLogger.isLoggable(Level.FINEST)) {
                  mLogger.log (Level.FINEST, "default community id: " + getCommunity().getId() );
                }


                // If advanced is enabled and the user id type is email,
                // use the email address of the local person as the user name
                if (PlatformUtil.isAdvancedEnabled()){
                    String loginIdType = Platform.getPreferencesService().getString("com.ibm.collaboration.realtime.bcs", "PREF_USERID_TYPE", "", null);
                    if (loginIdType != null && loginIdType.equals(USERID_EMAIL))
                    {
                        // Cleared first so that a stale email from an earlier login is not reused
                        // if the lookup now fails.
                        userName = null;
                        mLogger.log(Level.FINE, "CommunityAdapter::hasUserName - Seeking email address for user name");
                        String email  = PeopleInternalUtil.getEmail (PeopleUtil.getLocalPerson(getCommunity()));

                        // With no email the job returns early, leaving userName null and skipping
                        // server setup, the logged-in flag and the community update below.
                        if (null == email || email.length() == 0) {
                            return Status.OK_STATUS;
                        } else {
                            userName = email;
                        }

                        if (mLogger.isLoggable(Level.FINE)) {
                            mLogger.log(Level.FINE, "CommunityAdapter::hasUserName - found email=" + userName);
                        }
                    }
                }

                mLogger.log (Level.FINEST, "CommunityAdapter hasUserName entry");


                // get the correct server for which to contact the location server
        		LocationPlugin.getDefault().configureServer();


        		// Set after configureServer so that the server is chosen before the plug-in acts
        		// as logged in.
        		LocationPlugin.getDefault().loggedIn(true);
        		// the page follows the community's cached location policy, shown when it has none
        		SetPrefPageVisibilityJob.setPreferencePageVisibility();
        		    // Uses the id captured when the job was scheduled rather than the default
        		    // community found by getCommunity.
        		    CommunityInternal community = CommunityUtil.getCommunity(communityId);

                   LocationPlugin.getDefault().updateCommunity (community);
                   mLogger.log (Level.FINEST, "CommunityAdapter hasUserName exit");
                   mLogger.log ( Level.FINE,"scheduleLoginJob exit" );
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        // The delay comes from the loginResponseDelay preference; an unset long preference reads
        // as 0, which runs the job as soon as possible.
        job.schedule(LocationPlugin.getDefault().getPreferenceStore().getLong("loginResponseDelay"));
    }


	/**
	 * Handle the lifecycle event.
	 */
	public void handleCommunityLifecycleEvent (final CommunityLifecycleEvent event)
	{
		// Only type 5 is handled, and only when no login job is pending from the login event.
		if (!loginScheduled && 5 == event.getType()) {
		    loginScheduled = true;
		    scheduleLoginJob(event.getCommunityId());
		}
	}


	/**
	 * Handle the service event.
	 */
	public void handleCommunityServiceEvent (CommunityServiceEvent event)
	{

	}


	/**
	 * Handle the status event.
	 */
	public void handleCommunityStatusEvent (CommunityStatusEvent event)
	{
	}




	public static CommunityInternal getCommunity ()
	{
        // Reads the configured host; an empty string is the default when the preference is absent.
        String sametimeCommunityServer = Platform.getPreferencesService().getString("com.ibm.collaboration.realtime.bcs", "sametimeCommunityServer", "", null);

		CommunityServiceInternal communityMgr = CommunityUtil.getCommunityMgr();
		CommunityInternal[] comms = communityMgr.getCommunitiesByHost(sametimeCommunityServer);
		// When no community matches that host, the default community's host is used instead.
		if ((comms == null) || (comms.length == 0)) {
		   // couldn't find via preferences, use the host of the default community
			sametimeCommunityServer = communityMgr.getDefaultCommunityInternal().getHost();
		}

		return LoginUtil.getCommunity (sametimeCommunityServer);
	}

    /**
     * Get the AdvancedServerUserName.
     *
     * @return the cached user name, the principal name from the advanced server,
     *         or the community user name if advanced is not in use
     */
    public static String getAdvancedServerUserName(){

        // Cache the userName away
        if (userName != null){
            // Returns the email cached by the login job, which takes priority over every server
            // lookup.
            return userName;
        }

        // first see if advanced is in use
        String url = HTTPUtils.getAdvancedServerBaseUrl();
        if (null == url || url.equals("http://")) //$NON-NLS-1$
            return getCommunity().getUsername();

        return  getAdvancedServerPrincipalName();
    }

    /**
     * Synchronized so that concurrent callers do not each send the lookup request before
     * principalName is cached.
     */
    public synchronized static String getAdvancedServerPrincipalName(){

        mLogger.log(Level.FINE, "Entering getAdvancedServerPrincipalName"); //$NON-NLS-1$


        // Cache the PrincipalName
        if (principalName != null){
            return principalName;
        }

        try {
            String url = HTTPUtils.getBrowserBaseUrl();
            //Properly end the url
            url = url + "search?mode=userPrincipal"; //$NON-NLS-1$

            String s = HTTPUtils.getInputStreamViaApache(url).readStreamToString(null);
            JSONObject obj = (JSONObject)JSONObject.parse(s);
            // Handles both shapes of reply: either the object itself holds principalName, or it
            // sits in the first entry of a content array.
            if (obj.containsKey("content")) { //$NON-NLS-1$
            JSONArray content = (JSONArray) obj.get("content"); //$NON-NLS-1$
            // An empty content array throws here, and the catch below then returns the community
            // user name.
            obj = (JSONObject)content.get(0);
            }
            // A reply without principalName leaves the field null, so the next call sends the
            // request again.
            principalName = (String)obj.get("principalName"); //$NON-NLS-1$

        } catch(Exception e) {
            mLogger.fine("getAdvancedServerPrincipalName " + e.getLocalizedMessage()); //$NON-NLS-1$
            // The fallback is not cached, so each later call retries the server.
            return getCommunity().getUsername();
        }

        mLogger.log(Level.FINE, "Exiting getUserAttributeFromAdvanced({0})", principalName); //$NON-NLS-1$
        return principalName;
    }

}
