package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.core.BaseISAComponentSummary;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes out a summary of Sametime communities to be used as part of a ISA
 */
public class ISACommunitySummary extends BaseISAComponentSummary {
	
	public final static String ISA_COMP_SUMMARY_TITLE = "Sametime Community Summary";

	public String getTitle() {
		return ISA_COMP_SUMMARY_TITLE;
	}

	public void doWrite(PrintWriter pw) {
		writeCommunitySummary(pw);
	}
	
	/**
	 * Writes out a the communities summary
	 * @param pw The PrintWriter to write to
	 */
	private void writeCommunitySummary(PrintWriter pw) {
		
		// write out the summary for the default community
		CommunityInternal community = CommunityUtil.getDefaultCommunity();
		writeCommunitySummary(pw, community);
		
		// write out the summary for each secondary community
		List<CommunityInternal> allCommunities = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
		for (CommunityInternal secondaryCommunity : allCommunities) {
			if (!CommunityUtil.isDefaultCommunity(secondaryCommunity.getId())) {
				writeCommunitySummary(pw, secondaryCommunity);
			}
		}		
	}

	/**
	 * Writes out a summary of the given community
	 * @param pw the PrintWriter to write the summary to
	 * @param community The Community to write out the summary for
	 */
	private void writeCommunitySummary(PrintWriter pw, CommunityInternal community) {
		pw.println();
		pw.println("===============================================================");
		if (CommunityUtil.isDefaultCommunity(community.getId())) {
			pw.print("Community (Default): ");
		} else {
			pw.print("Community (Secondary): ");
		}
		pw.println(community.getHost());
		pw.println("===============================================================");
		pw.println("Community ID: " + community.getId());
		pw.println("Server version: " + community.getServerVersion());
		pw.println("Userid: " + community.getUserId());
		pw.println("Username: " + community.getUsername());
		pw.println("Logged in: " + community.isLoggedIn());
		pw.println("Status: " + community.getStatus());
		pw.println("Server community ID: " + community.getServerCommunityId());
		
		// Policies are listed only for communities that are logged in.
		if (community.isLoggedIn()) {
			writePolicySummary(pw, community);
		}
	}

	/**
	 * Writes out a summary of all the policies associated with this community
	 * @param pw The PrintWriter to write the summary to
	 * @param community The community to write the summary out for
	 */
	private void writePolicySummary(PrintWriter pw, Community community) {
		pw.println();
		pw.println("Policies");
		pw.println("========");
		
		PolicyCache cache = PolicyCache.getInstance();
        @SuppressWarnings("unchecked")
		Map<String,Policy> policies = cache.getPolicies(community.getId());
		// A null or empty policy map prints a single placeholder line; otherwise entries follow
		// the map's own key order.
		if (policies != null && policies.size() > 0) {
			Iterator<String> key = policies.keySet().iterator();
			while (key.hasNext()) {
				String policyKey = key.next();
                Policy policy = policies.get(policyKey);
                pw.print(policyKey);
                pw.print("=");
                // The cast selects println(Object), so a null value prints as "null".
                pw.println(policy.getAttrValue());			
			}		
		} else {
			pw.println("No policies found in the policy cache");
		}		
	}

}
