/*
 * Reacts to location-related messages from the message event bus. handleMessageEvent checks the
 * event code in a fixed order and takes the first branch that matches. The branches open the
 * location preference page on the UI thread, write a partner's last online time and location into
 * the partner's status text, queue a where-was lookup for a partner, reapply the location
 * broadcast policy, or refresh the location shown on the status card. Each branch reads its inputs
 * from named event properties and ends with a fixed true or false return.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.StatusCard;
import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.icu.text.DateFormat;

import java.util.Date;
import java.util.SimpleTimeZone;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Watches for location related message events: requests for the Location
 * Aware preference page, partner locations, partner status updates, policy
 * changes and connection location changes.
 */

public class LocationMessageEventHandler extends MessageEventAdapter {

    final static String ID = "com.ibm.collaboration.realtime.locationawareness.eventhandler";

    public LocationMessageEventHandler() {

    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#handleMessageEvent
	 * (com.ibm.collaboration.realtime.magiccarpet.
	 * MessageEvent)
	 */
    @Override
    public boolean handleMessageEvent(MessageEvent event) {
        // While the plugin is disabled, every event returns true at once and no branch is tried.
        if (!LocationPlugin.isEnabled()) {
            return true;
        }

        // Matches the exact code string; compareTo returns 0 only for identical strings.
        if (event.getMessageEventCodeString().compareTo("/app/location/setlocation") == 0) {
            // asyncExec queues the page opening on the display's UI thread and returns without
            // waiting for it.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    WorkbenchAdapter
                            .showPreferences("com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences");
                }
            });

            return true;
        } else if (event.matches(MessageEventConstants.PartnerLocationFromServer)) {
            // The properties are cast directly: partnerID and location to strings, activeTimestamp
            // to a Date, and noLocationAvailable to a Boolean that is unboxed into noLocation.
            String partnerId = (String) event.getProperty("partnerID");
            String locationText = (String) event.getProperty("location");
            Date timestamp = (Date) event.getProperty("activeTimestamp");
            boolean noLocation = (Boolean) event
                    .getProperty("noLocationAvailable");

            // Looks the partner up in the default community only.
            PersonInternal person = PeopleUtil.getPerson(partnerId, CommunityUtil.getDefaultCommunity().getId());
            if (person != null) {
                // status 0 is online
                if (person.getStatus() == 0 && locationText.length() != 0 && noLocation != true && timestamp != null) {
    	    		// Builds two lines. The first is the bound last_online_time message with
    	    		// "<full date, medium time> (<default zone name>)", and the second, after a
    	    		// newline, is the bound last_location message with the location text.
    	    		StringBuilder statusBuilder = new StringBuilder();
    	    		String timeText = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(timestamp);
    	    		timeText = timeText + " ("
    	    				+ SimpleTimeZone.getDefault().getDisplayName()
    	    				+ ")";
    	    		statusBuilder.append(NLS.bind(Messages.last_online_time,
    	    				timeText));
    	    		statusBuilder.append("\n");
    	    		statusBuilder.append(NLS.bind(Messages.last_location,
    	    				locationText));
    	    		person.setStatusText(statusBuilder.toString());
                }
    		}
            // Returns true whether or not the person was found and whether or not the status text
            // changed.
            return true;
        } else if (event.matches(MessageEventConstants.PartnerStatusUpdate) || event.matches(MessageEventConstants.HoverBizCardOpened)) {
        	// statusCode is read for both event kinds but checked only for status updates, so an
        	// opening hover card queues a lookup whatever the partner's status is.
        	Integer status = (Integer) event.getProperty("statusCode");
            if (event.matches(MessageEventConstants.HoverBizCardOpened)
            		|| (event.matches(MessageEventConstants.PartnerStatusUpdate)		        	
			        && status != null
				    && status.intValue() == 0))
        	{
        		String partnerId = (String) event.getProperty("partnerID");
        		String partnerUid = (String) event.getProperty("partnerUID");
        		String connectionUid = (String) event.getProperty("connectionUID");
        		//put query into whereWasQueue for the thread to execute it
        		WhereWasQuery whereWasQuery = new WhereWasQuery(partnerId, partnerUid, connectionUid);
        		// The query is dropped rather than kept for later unless the server is marked
        		// valid and its address cache has resolved.
        		if(LocationPlugin.getDefault().laServerValid && LocationPlugin.getDefault().locationServerAddrCache.resolved())
        			LocationPlugin.getDefault().whereWasEnqueue(whereWasQuery);
        	}        	
            return true;
        } else if (event.matches(MessageEventConstants.PolicyChanged)) {
            // Only the AllowLocationBroadcast key is handled; any other policy change falls
            // through to return false.
            if ("AllowLocationBroadcast".equals(event
                    .getProperty("policyKey"))) {
                // If no policy is found, allowLocation stays false; otherwise the policy's
                // attribute value is unboxed as a Boolean.
                Policy lp = PolicyCache.getInstance().getDefaultCommunityPolicy(
                "AllowLocationBroadcast", (byte) 2, true);
                boolean allowLocation = false;
                if (lp != null) {
                    allowLocation = (Boolean) lp.getAttrValue();
                }
    
                // optIn(false) and the community update both run before the status card and the
                // preference page are touched.
                LocationPlugin.getDefault().optIn(false);
                LocationPlugin.getDefault().updateAllCommunities();
                StatusCard statusCard = ImHub.getDefault().getStatusCard();
                // The status card may be missing or already disposed, so it is updated only when
                // it is live.
                if (statusCard != null && !statusCard.isDisposed()) {
                    statusCard.setAllowLocationBroadcast(allowLocation);
                }
                SetPrefPageVisibilityJob.setPreferencePageVisibility(); 
                return true;
            }
            return false;
        } else if (event.matches(MessageEventConstants.ImConnectionStatusLocationChange)) {
        	// A null location is still logged, with the concatenation showing "null", but it
        	// leaves the status card untouched. The branch returns false either way.
        	String newLocation = (String) event.getProperty("location");
        	LocationPlugin.logger.info("LocationAwarenessPlugin: Updating location status in IMHub." + newLocation);
        	if(newLocation != null){
	        	StatusCard statusCard = ImHub.getDefault().getStatusCard();
	            if (statusCard != null && !statusCard.isDisposed()) {
	                statusCard.updateLocation();
	            }
        	}
        	return false;
        }

        // Events that match no branch return false.
        return false;
    }

}
