/*
 * Writes a plain-text report of subscribable groups for a diagnostic summary whose heading comes
 * from getTitle. doWrite first prints counts: an overall total, then one count per community with
 * the default community first. It then prints one table per community in the same order, each row
 * giving index, name, group ID, size and status. Data is fetched from the group and community
 * utilities on each write, and the class keeps no state of its own; the status text mapping is
 * public and static so other code can call it.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.core.BaseISAComponentSummary;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.SubscribableGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class ISAGroupSummary extends BaseISAComponentSummary {

    /**
     * Returned by getTitle as the heading of this summary section.
     */
    public static final String ISA_COMP_SUMMARY_TITLE = "Sametime Group Summary";

    public ISAGroupSummary() {

    }

    public String getTitle() {
        return ISA_COMP_SUMMARY_TITLE;
    }

    public void doWrite(PrintWriter aOut) {

        // print the group summary information
        writeGroupSummary(aOut);
    }

    private void writeGroupSummary(PrintWriter aOut) {
        writeSubscribableGroupsSummary(aOut);
        writeSubscribableGroupsByCommunity(aOut);
    }

    /**
     * The default community is printed before the loop and skipped inside it, so with a default
     * community A and one other community B the output is the total line, then A's count, then B's
     * count, and A never appears twice.
     */
    private void writeSubscribableGroupsSummary(PrintWriter aOut) {
        List allSubscribableGroups = GroupUtil.getAllSubscribableGroups();

        aOut.println("Subscribable group total: " + allSubscribableGroups.size());

        CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
        // Looked up by community ID, so this count covers only groups tied to the default
        // community.
        List groups = GroupUtil.getSubscribableGroupsByCommunity(defaultCommunity.getId());
        aOut.println("Subscribable groups for [" + defaultCommunity.getAliasWithUserId() + "]: "
                + groups.size());

        List allCommunities = CommunityUtil.getAllCommunities();
        for (Iterator it = allCommunities.iterator(); it.hasNext();) {
            CommunityInternal currentCommunity = (CommunityInternal) it.next();
            if (!CommunityUtil.isDefaultCommunity(currentCommunity.getId())) {

                groups = GroupUtil.getSubscribableGroupsByCommunity(currentCommunity.getId());
                aOut.println("Subscribable groups for [" + currentCommunity.getAliasWithUserId()
                        + "]: " + groups.size());
            }
        }
    }

    /**
     * Uses the same order as the count section: the default community's table comes first, then
     * each non-default community in the order getAllCommunities returns them.
     */
    private void writeSubscribableGroupsByCommunity(PrintWriter aOut) {

        // First, add default community
        CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
        writeSubscribableGroupsByCommunity(aOut, defaultCommunity);

        // Second, add the other communities
        List allCommunities = CommunityUtil.getAllCommunities();
        for (Iterator it = allCommunities.iterator(); it.hasNext();) {
            CommunityInternal currentCommunity = (CommunityInternal) it.next();
            if (!CommunityUtil.isDefaultCommunity(currentCommunity.getId())) {
                writeSubscribableGroupsByCommunity(aOut, currentCommunity);
            }
        }
    }

    /**
     * A community with no groups still gets its blank lines, heading and column header, but no
     * rows.
     */
    private void writeSubscribableGroupsByCommunity(PrintWriter aOut, CommunityInternal aCommunity) {

        aOut.println();
        aOut.println("Subscribable groups for community [" + aCommunity.getAliasWithUserId() + "]");
        aOut.println();
        aOut
                .println("#       Display Name                                      Group ID                                                                      Size    Status");
        aOut
                .println("=====================================================================================================================================================================================================================");

        List groups = GroupUtil.getSubscribableGroupsByCommunity(aCommunity.getId());

        // Incremented before each row is written, so numbering starts at 1 rather than 0.
        int currentIndex = 0;

        for (Iterator it = groups.iterator(); it.hasNext();) {
            currentIndex++;
            SubscribableGroup currentGroup = (SubscribableGroup) it.next();
            writeGroupSummary(aOut, currentIndex, currentGroup);
        }
    }

    /**
     * Builds one row by passing each value to fillBuffer with the widths 8, 50, 80 and 8, in the
     * header's column order; the status goes last with -1 as its width.
     */
    private void writeGroupSummary(PrintWriter aOut, int aIndex, SubscribableGroup aGroup) {
        StringBuffer line = new StringBuffer();

        fillBuffer(line, aIndex + ". ", 8);
        fillBuffer(line, aGroup.getName(), 50);

        // Only public and external groups have an ID to show; a group of neither type gets no ID
        // column, so its size and status start where the ID would have been.
        if (aGroup instanceof PublicGroup) {
            PublicGroup publicGroup = (PublicGroup) aGroup;
            fillBuffer(line, publicGroup.getPublicGroupId(), 80);
        } else if (aGroup instanceof IExternalGroup) {
            IExternalGroup externalGroup = (IExternalGroup) aGroup;
            fillBuffer(line, externalGroup.getExternalGroupId(), 80);
        }

        fillBuffer(line, aGroup.getSize(), 8);
        fillBuffer(line, getSubscribableGroupStatus(aGroup), -1);

        aOut.println(line.toString());
    }
    
    /**
     * Maps the subscription code to display text: 1 subscribed, 2 not subscribed, 3 subscription
     * pending, 4 cancellation pending; any other value, such as 0 or a negative code, matches no
     * case and keeps "unknown".
     */
    public static String getSubscribableGroupStatus(SubscribableGroup aGroup) {
        int subscriptionStatus = aGroup.getSubscriptionStatus();
        String status = "unknown";
        
        switch(subscriptionStatus) {
            case 4:
                status = "cancellation pending";
                break;
            case 2:
                status = "not subscribed";
                break;
            case 1:
                status = "subscribed";
                break;
            case 3:
                status = "subscription pending";
                break;
        }
        return status;
    }
}
