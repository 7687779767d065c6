/*
 * Publishes and withdraws this client's "voip" and "stun" capabilities for each Sametime community
 * as the user logs in and out, and answers lookups of those capabilities for any user. A login
 * event is handed to a background system job. That job records the community, notifies
 * IMServerEngine and registers a voip value built from the client's server port and IP. A logout
 * of a recorded community removes it and unregisters both capabilities. The static tables cache
 * what this client registered per community ID, so lookups for the local user read the cache,
 * while other users' values come from their person's capability list.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server.IMServerEngine;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Adapter class to handle community events
 */

public class CommunityAdapter implements CommunityListener {
	/**
	 * Community ID to the voip value this client registered; written only by
	 * registerVoipCapability and unregisterVoipCapability, and read by getVoipCapability when the
	 * user asked about is the community's own user.
	 */
	private static Hashtable voipCapabilities = new Hashtable();
	/**
	 * Community ID to the stun value this client registered; getStunCapability expects each value
	 * to be "address port".
	 */
	private static Hashtable stunCapabilities = new Hashtable();
	/**
	 * IDs of Sametime communities seen logging in and not yet logged out; isImServiceAvailable
	 * reports true while it is non-empty.
	 */
	private static Vector voipCommunities = new Vector();
	
	
	/**
	 * Logger
	 */
	private static final Logger logger = Logger.getLogger(CommunityAdapter.class
			.getPackage().getName());
	

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
	}

	/**
	 * Event types other than login and logout are ignored here and never reach
	 * doHandleCommunityLoginEvent.
	 */
	public void handleCommunityLoginEvent(final CommunityLoginEvent event) {
		// 1 = logged in, 2 = logged out
		if(1 == event.getType() || 2 == event.getType()) {
			// handle the event asynchronously in a system job
			final Job job = new Job("AV Media registration") {
				// Runs on the job's worker thread; any Throwable is logged and the job still
				// returns OK, so a failure shows only in the log.
				public IStatus run(IProgressMonitor arg0) {
					try {
						doHandleCommunityLoginEvent(event);
					} catch (Throwable t) {
						logger.log(Level.SEVERE, t.getLocalizedMessage(), t);
					}
					return Status.OK_STATUS;
				}
			};
			// A system job is kept out of the user-visible progress views.
			job.setSystem(true);
			job.schedule();
		}
	}

	/**
	 * Drops events whose community ID is unknown or whose provider ID is not "sametime" (compared
	 * case-insensitively), so no other provider changes the shared tables.
	 */
	void doHandleCommunityLoginEvent(CommunityLoginEvent event) {
		
		

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.CommunityAdapter_1, new Object[] {Integer.valueOf(event.getType()), event.getCommunityId()}));
		}
		//discover the community ID
		CommunityInternal community = CommunityUtil
				.getCommunity(event.getCommunityId());
		if (community == null) {
			return;
		}
		//check if community ID is Sametime type
		if(!community.getProviderId().equalsIgnoreCase("sametime"))
			return;
		
		if(event.getType() == 1){
		
			// The contains check keeps each ID in the vector once on repeated logins, but the voip
			// capability is still re-registered every time.
			if(!voipCommunities.contains(event.getCommunityId()))
				voipCommunities.add(event.getCommunityId());		
			
			//notify the server engine that a Sametime community logged in
			IMServerEngine.getInstance().notifyLoggedIn();
			int serverPort = Client.getServerPort();
			String ip = Client.getInstance().getUserIP()[0];
			if(ip == null || ip.equalsIgnoreCase("")) {
				logger.fine("try to get the next IP ");
				String[] ips = Client.getInstance().getUserIP();
				if(ips != null && ips.length > 0) {
					for(int i = 0; i < ips.length; i++) {
						ip = ips[i];
						if(ip != null && !ip.equalsIgnoreCase("")) {
							break;
						}
					}
				}
			}							
			registerVoipCapability("-1" + " " + serverPort + " " + ip, event.getCommunityId());
		}
		else if ((event.getType() == 2) && voipCommunities.contains(event.getCommunityId())) {
			voipCommunities.remove(event.getCommunityId());
			unregisterVoipCapability(event.getCommunityId());	
			unregisterStunCapability(event.getCommunityId());
		}
			
	}
	
	/**
	 * Utility method to find the SameTime Community
	 * @return   CommunityInternal
	 */
	public static CommunityInternal getSametimeCommunity() {
		// Returns the first logged-in Sametime community in getAllCommunities order, skipping null
		// entries, or null when there is none.
		for ( final Iterator iterator = CommunityUtil.getAllCommunities().iterator(); iterator.hasNext(); ) {
			final CommunityInternal communityInternal = (CommunityInternal) iterator.next();
			if ( communityInternal != null ) {
			if ( communityInternal.getProviderId().equalsIgnoreCase("sametime")) {
				if ( communityInternal.isLoggedIn() ) {
					return communityInternal;
				}
			}
			}
		}
		return null;
	}
	
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}
	
	/**
	 * 
	 * @return whether the associated community is logged in with the required capability
	 */
	public static boolean isImServiceAvailable() {
		// Becomes true after the first Sametime login and stays true until every recorded
		// community has logged out.
		return !voipCommunities.isEmpty();
	 }
	
	/**
	 * Returns null when either argument is null, when the person is unknown or when the person has
	 * no capabilities list.
	 */
	public static String getVoipCapability(String userID, String communityID){
		if(userID == null || communityID == null)
			return null;
		
		String capabilityValue = null;
		// For the community's own user the value comes from the local cache rather than from the
		// people service.
		if(userID.equals(((Community) CommunityUtil.getCommunity(communityID)).getUserId())){
			capabilityValue = (String) voipCapabilities.get(communityID);
		}
		else{
			PersonInternal person = PeopleUtil.getPerson(userID, communityID);
			if(person == null){
				return capabilityValue;
			}
			CapabilitiesList capList = person.getCapabilitiesList();
			if(capList == null){
				return capabilityValue;
			}
			capabilityValue = capList.getCapabilityByKey("voip");
		}
		return capabilityValue;
	}
	
	/**
	 * Publishes the value first and then caches it; a second call for the same community replaces
	 * the cached value.
	 */
	public static void registerVoipCapability(String capability, String communityID){
		CapabilityUtil.registerCapability("voip", capability, PhonegridPlugin.getDefault().getPluginID(), communityID);
		voipCapabilities.put(communityID, capability);
	}

	public static void unregisterVoipCapability(String communityID){
		CapabilityUtil.unregisterCapability("voip", communityID);
		voipCapabilities.remove(communityID);
	}
	
	/**
	 * Retrieves <code>stun</code> capability of the user.
	 * The capability value consists of an address and a port
	 * separated by space.
	 * 
	 * @param userId
	 *            User ID
	 * @param communityId
	 *            Community ID
	 * @return socket address parsed from the capability, or null
	 */
	public static InetSocketAddress getStunCapability(String userId, String communityId) {
		String capabilityValue = null;
		InetSocketAddress socketAddress = null;
		if (CommunityAdapter.logger.isLoggable(Level.FINE)) {
			CommunityAdapter.logger.fine(new StringBuilder("get '").append("stun")
					.append("' capability for '").append(userId).append("' in '")
					.append(communityId).append("'").toString());
		}
		// A null userId asks for this client's own cached value; a null communityId skips every
		// lookup, so the method returns null.
		if (userId == null && communityId != null) {
			capabilityValue = (String) CommunityAdapter.stunCapabilities.get(communityId);
		}
		else if (communityId != null) {
			if (userId.equals(((Community) CommunityUtil.getCommunity(communityId)).getUserId())) {
				capabilityValue = (String) CommunityAdapter.stunCapabilities.get(communityId);
			}
			else {
				PersonInternal person = PeopleUtil.getPerson(userId, communityId);
				if (person != null) {
					CapabilitiesList capList = person.getCapabilitiesList();
					if (capList != null) {
						capabilityValue = capList
								.getCapabilityByKey("stun");
					}
				}
			}
		}
		if (capabilityValue != null) {
			if (CommunityAdapter.logger.isLoggable(Level.FINE)) {
				CommunityAdapter.logger.fine(new StringBuilder("'")
					.append("stun").append("' capability is ")
					.append(capabilityValue).toString());
			}
			final String[] val = capabilityValue.split(" ");
			if (val.length > 1) {
				socketAddress = new InetSocketAddress(val[0],
						Integer.parseInt(val[1]));
			} 
			else {
				if (CommunityAdapter.logger.isLoggable(Level.WARNING)) {
					CommunityAdapter.logger.warning(new StringBuilder("'")
							.append("stun")
							.append("' capability parsing error").toString());
				}
			}
		}
		else{
			if (CommunityAdapter.logger.isLoggable(Level.FINE)) {
				CommunityAdapter.logger.fine(new StringBuilder("'")
					.append("stun")
					.append("' capability not set").toString());
			}
		}
		if (CommunityAdapter.logger.isLoggable(Level.FINE)) {
			CommunityAdapter.logger.fine(new StringBuilder("return ").append(socketAddress).toString());
		}
		return socketAddress;
	}
	
	/**
	 * Register <code>stun</code> capability with specified value for the Community ID.
	 * A null value unregisters the capability.
	 * 
	 * @param capability
	 *            New value of <code>stun</code> capability
	 * @param communityId
	 *            Associated community with the Capability
	 */
	public static void registerStunCapability(String capability, String communityId) {
		if (CommunityAdapter.logger.isLoggable(Level.FINE)) {
			CommunityAdapter.logger.fine(new StringBuilder("register '")
					.append("stun").append("'")
					.append(" capability '").append(capability).append("' in '")
					.append(communityId).append("'").toString());
		}
		// A null capability takes the unregister path, so callers can clear stun through this
		// method as well.
		if (capability != null) {
			CapabilityUtil.registerCapability("stun", capability, 
					PhonegridPlugin.getDefault().getPluginID(), communityId);
			CommunityAdapter.stunCapabilities.put(communityId, capability);
		}
		else{
			CapabilityUtil.unregisterCapability("stun", communityId);
			CommunityAdapter.stunCapabilities.remove(communityId);
		}
	}
	
	/**
	 * Unregisters <code>stun</code> capability.
	 * 
	 * @param communityId
	 *            Community ID
	 */
	public static void unregisterStunCapability(String communityId) {
		if (CommunityAdapter.logger.isLoggable(Level.FINE)) {
			CommunityAdapter.logger.fine(new StringBuilder("unregister '")
					.append("stun").append("' capability in '")
					.append(communityId).append("'").toString());
		}
		// Runs even if nothing was registered; removing an absent key from the Hashtable leaves it
		// unchanged.
		CapabilityUtil.unregisterCapability("stun", communityId);
		CommunityAdapter.stunCapabilities.remove(communityId);
	}
}
