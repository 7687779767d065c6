/*
 * Resolves the signed-in user's name for the advanced server and finds which Sametime community to
 * use. The name is either an email address or a principal name. The email comes from the local
 * person, or is loaded later through the people service. The principal name is fetched from the
 * server's search endpoint and cached until loggedOut is called. Callers call hasUserName first;
 * if it returns false, they wait for userIdAvailable before calling getAdvancedServerUserName.
 */
package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.IPersonListener;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.LoginUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.NameValuePair;
import org.eclipse.core.runtime.ListenerList;

/**
 * Class for abstracting some community server calls (to either server) from
 * the sametime api's.
 */
public class CommunityAdapter implements IPersonListener {
	
	private static final Logger mLogger = Logger.getLogger(CommunityAdapter.class.getName()); //$NON-NLS-1$
	
	/**
	 * The single instance registered with the people service while an email load is pending; it is
	 * null again once the local person's data arrives.
	 */
	private static CommunityAdapter instanceListener = null;
	
	private ListenerList itsUserIdListeners = new ListenerList();
	
	/**
	 * The email address found by hasUserName or handlePersonEvent; null means the principal name
	 * is used instead.
	 */
	private static String userName = null;
	
	/**
	 * Returns the cached email if one is set, otherwise the principal name, which may need a
	 * network request.
	 */
	public static String getAdvancedServerUserName() {
		String userName = null;

		if (CommunityAdapter.userName!=null){
			userName=CommunityAdapter.userName;
		} else {
			userName=getAdvancedServerPrincipalName();
		}

		return userName;
	}

	/**
	 * Cached result of a successful server lookup; it is cleared only by loggedOut.
	 */
	private static String principalName = null;
	/**
	 * Synchronized so concurrent callers share one cache and see a single lookup's result.
	 */
	public static synchronized String getAdvancedServerPrincipalName() {
		mLogger.log(Level.FINE,"Entering getAdvancedServerPrincipalName");

		if (principalName!=null) {
			return principalName;
		}

		JSONObject jsonObject = null;
		try
			{
			// check the advanced server with the person
			String bcsUrl = HTTPUtils.getBrowserBaseUrl();
			String advancedSearchUrl = bcsUrl + "search";
			NameValuePair[] pairs = new NameValuePair[1];
			// Sends a request like search?mode=userPrincipal to the browser base URL.
			pairs[0] = new NameValuePair("mode", "userPrincipal");
			
			// get the user name
			String value = HTTPUtils.getInputStreamViaApache(advancedSearchUrl, pairs, false).readStreamToString(null);
			jsonObject = JSONObject.parse(value);
	
			// here is the json answer
			// {"content":[{"type":"User","principalId":"24","principalName":"<principal name>"}],"statusCode":0}
			
			// get the position 0
			if (jsonObject.containsKey("content")){
				JSONArray jsonArray = (JSONArray) jsonObject.get("content");
				// Only the first entry of the content array is read.
				jsonObject = (JSONObject) jsonArray.get(0);
				}
			
			principalName=(String)jsonObject.get("principalName");
			

		} catch (Exception e) {
			mLogger.fine("getAdvancedServerPrincipalName " + e.getLocalizedMessage());
			// This fallback is not cached, so the next call queries the server again.
			return getCommunity().getUsername();
		}

		mLogger.log(Level.FINE,"Exiting getUserAttributeFromAdvanced({0})",principalName);
		return principalName;
	}

	public static synchronized void loggedOut() {
		principalName = null;
	}
	
	/**
	 * Returns true when the name can be read now: the type is not email, the local email is
	 * non-empty, or there is no people service. Returns false when a load was started; the
	 * listener is then told later.
	 */
	public static boolean hasUserName(CommunityAdapterUserIdListener listener) {
		
		boolean userIdAvailable = true;
		
		// Configured type of userId to use
		String userIdType = BroadcastSuitePlugIn.getDefault().getPreferenceStore().getString("sametimeAdvancedServerUserIdType");
		
		if (userIdType != null && userIdType.equals("email")) {
			// Cleared first so a previous user's email is never returned.
			userName = null;
			
			mLogger.log(Level.FINE,"CommunityAdapter::hasUserName - Seeking email address for user name");
			
			PersonInternal localPerson = PeopleUtil.getLocalPerson(CommunityAdapter.getCommunity());
			String email = PeopleInternalUtil.getEmail(localPerson);
			if (email != null && email.length() != 0) {

				userName = email;

				if (mLogger.isLoggable(Level.FINE))
					mLogger.log(Level.FINE,"CommunityAdapter::hasUserName - found email=" + userName);
			} else {
				
				// Request the information from the People service
				PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
				// With no people service, the method falls through and returns true, leaving
				// userName null, so the principal name is used.
				if (peopleService != null) {
					// Set as false, no user Id is available
					userIdAvailable = false;
					
					// Registers only one instance with the service; later calls add their
					// listeners to it.
					if (instanceListener == null) {
						instanceListener = new CommunityAdapter();
						peopleService.registerPersonListener(instanceListener);
					}
					
					// Maintain the listeners
					instanceListener.itsUserIdListeners.remove(listener);
					instanceListener.itsUserIdListeners.add(listener);
					
					peopleService.loadPersonData(new Person[] { (Person) localPerson });
					
					// Control to calling function
					return userIdAvailable;
				}
			}
		}
		
		return userIdAvailable;
	}
	
	public void handlePersonEvent(PersonEvent event) {
		// event type 4: person data loaded
		if (event.getType()==4) {
			Person person = event.getPerson();
			Person localPerson = PeopleUtil.getLocalPerson(CommunityAdapter.getCommunity());
			// Events for other people are ignored; the wait goes on until the local person's data
			// loads.
			if (person.getContactId().equals(localPerson.getContactId())) {
				PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
				// Unregisters before notifying, so the listeners do not get further person events
				// through this instance.
				peopleService.unregisterPersonListener(this);
				
				userName = PeopleInternalUtil.getEmail((PersonInternal)person);
				if (mLogger.isLoggable(Level.FINE))
					mLogger.log(Level.FINE,"CommunityAdapter::handlePersonEvent - found email=" + userName);

				Object[] userIdListeners = itsUserIdListeners.getListeners();
				for(int i=0; i<userIdListeners.length; i++) {
					((CommunityAdapterUserIdListener)userIdListeners[i]).userIdAvailable();
				}
				
				// Clean-up
				itsUserIdListeners.clear();
				// Lets the next hasUserName call register a fresh instance.
				instanceListener = null;
			}
		}
	}

	/**
	 * Returns the port stored in the plug-in preferences, without checking it.
	 */
	public static String getHostPort() {
		String hostPort = BroadcastSuitePlugIn.getDefault().getPreferenceStore().getString("sametimeAdvancedServerPort");
		
		return hostPort;
	}

	
	public static CommunityInternal getCommunity() {
		CommunityInternal community = LoginUtil.getCommunity(getCommunityHostName());

		return community;
	}
	
	public static String getCommunityToken() {
		return getCommunity().getLoginToken();
	}

	/**
	 * Uses the configured host if a community exists for it. Otherwise it falls back to the
	 * default community's host, and keeps the configured value when there is no default.
	 */
	public static String getCommunityHostName() {
		String hostName = BroadcastSuitePlugIn.getDefault().getPreferenceStore().getString("sametimeCommunityServer");
		
		CommunityServiceInternal communityMgr = CommunityUtil.getCommunityMgr();
		CommunityInternal[] communitiesByHost = communityMgr.getCommunitiesByHost(hostName);
		if (communitiesByHost == null || communitiesByHost.length == 0) {
			if (communityMgr.getDefaultCommunityInternal() != null) {
				hostName = communityMgr.getDefaultCommunityInternal().getHost();
			}
		}
		
		return hostName;
	}
}
