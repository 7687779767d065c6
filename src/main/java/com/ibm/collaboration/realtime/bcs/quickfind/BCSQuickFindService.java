/*
 * Quick-find source over the subscribed communities. search turns the query into a regex through
 * the subscription wizard page and keeps each community whose display name or description contains
 * a match. It wraps each match in a result tagged with this service's name. cancel and dispose do
 * nothing, so no state outlives a call.
 */
package com.ibm.collaboration.realtime.bcs.quickfind;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.ui.ChangeCommunitySubscriptionWizardPage;
import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BCSQuickFindService implements QuickFindCache {

    final static String SERVICE_NAME = "BCSQuickFindService";

    public void cancel() {
    }

    public void dispose(QuickFindResult[] cache) {
    }

    public String getServiceName() {
	return SERVICE_NAME;
    }

    public QuickFindResult[] search(String query) {
	Pattern pattern = ChangeCommunitySubscriptionWizardPage.getPattern(query);
	BCSListModel list = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList();

	List<QuickFindResult> entries = new ArrayList<QuickFindResult>();
	for (BCSCommunity community : (Iterable<BCSCommunity>) list) {
	    // find accepts a match anywhere in the text, not only a whole-string match.
	    if(pattern.matcher(community.getDisplayName()).find() || pattern.matcher(community.getDescription()).find()) {
		BCSQuickFindResult result = new BCSQuickFindResult(community);
		// The filter and the drop item read the service name and community data back from the
		// result.
		result.setData(community);
		result.setServiceName(SERVICE_NAME);
		result.setSearchString(query);
		entries.add(result);
	    }
	}
	// Returns an empty array when nothing matches.
	return entries.toArray(new QuickFindResult[entries.size()]);
    }

    public String getName() {
	return "BCSQuickFindService";
    }

}
