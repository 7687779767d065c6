/*
 * Builds a per-host table of a fixed list of media policy names for every logged-in community and
 * writes it to a logger, with each name padded so the values line up in one column. The static
 * table pairs each name with a byte that is passed unchanged to MediaPolicyElement. The static
 * block derives the common column width from that table, and createPadding uses it. dump rebuilds
 * the elements through getMediaPolicies on each call, so nothing is cached between dumps.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class TelephonyPolicyDiagnostic extends BaseCallDiagnostic {

    /**
     * Each row must stay a String followed by a boxed Byte, because the static block and
     * getMediaPolicies cast index 0 and index 1 to those types and any other type throws
     * ClassCastException.
     */
    static final Object[][] policyNameTypes = {
        { "av.allowAccessToTPartyFromCListAndIM", (byte) 2 },
        { "av.allowChangesToPrefNumbers",         (byte) 2 },
        { "av.avCapAvailableThroughSMS",          (byte) 3 },
        { "av.allowSIPTrunking",                  (byte) 2 },
        { "av.allowMultipointCalls",              (byte) 2 },
        { "av.allowClientSideHosting",            (byte) 2 },
        { "av.videoResolution",                   (byte) 1 },
        { "av.customVideoResolution",             (byte) 1 },
        { "av.encryption",                        (byte) 3 },
        { "av.noOfSwitchedVideoStreams",          (byte) 3 },
        { "av.enableNATTraversal",                (byte) 2 },
        { "av.sipPRServerHost",                   (byte) 1 },
        { "av.sipPRServerPort",                   (byte) 3 },
        { "sut.2024",                             (byte) 2 },
        { "sut.2025",                             (byte) 2 }
        };
    
    /**
     * Length of the longest name in policyNameTypes, for example 36 for
     * "av.allowAccessToTPartyFromCListAndIM", so "sut.2024" (8 characters) gets 28 spaces of
     * padding.
     */
    static final int maxPolicyNameLength;
    
    static {
        // Starting from 0 means an empty table would give a width of 0 and no padding.
        int maxLength = 0;
        for (Object[] nameType: policyNameTypes) {
            if (((String)nameType[0]).length() > maxLength) {
                maxLength = ((String)nameType[0]).length();
            }
        }
        maxPolicyNameLength = maxLength;
    }
    
    private MediaPolicyViewer _policyViewer;

    @Override
    public void createContents(CallDiagnosticsHandler handler) {
        super.createContents(handler);
        _policyViewer = new MediaPolicyViewer(handler);
    }

    @Override
    public boolean isVisible() {
        return Activator.isShowAdvancedDiagnostics();
    }

    @Override
    public void dump(Logger logger) {
        Map<String, List<MediaPolicyViewer.MediaPolicyElement>> policyMap = getMediaPolicies();
        
        // Keys come from a HashMap, so the order of host sections in the log is unspecified.
        for (String host : policyMap.keySet()) {
            StringBuilder buffer = new StringBuilder();
            for (MediaPolicyViewer.MediaPolicyElement element : policyMap.get(host)) {
                // The padding goes after ": ", so values start at the same column for every name
                // in a section.
                buffer.append("  ").append(element.getName()).append(": ")
                    .append(createPadding(element)).append(element.getValue()).append(lineSeparator);
            }
            dump(logger, "Media Manager Policies - " + host, buffer.toString());
        }
    }

    /**
     * Empty on purpose in effect: policies are read again at every dump, so login changes need no
     * handling here.
     */
    @Override
    public void notifyCommunityLoginEvent(CommunityLoginEvent event) {
    }

    /**
     * @return the _policyViewer
     */
    MediaPolicyViewer getPolicyViewer() {
        return _policyViewer;
    }
    
    private String createPadding(MediaPolicyViewer.MediaPolicyElement element) {
        // If a name were longer than the maximum, padding is negative, the loop runs zero times,
        // and the result is an empty string.
        int padding = maxPolicyNameLength - element.getName().length();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < padding; i++) {
            buf.append(" ");
        }
        return buf.toString();
    }
    
    private Map<String, List<MediaPolicyViewer.MediaPolicyElement>> getMediaPolicies() {
        Map<String, List<MediaPolicyViewer.MediaPolicyElement>> policyMap =
                new HashMap<String, List<MediaPolicyViewer.MediaPolicyElement>>();
        
        // The raw list is cast without a check, so any element that is not a Community fails only
        // when the loop reaches it.
        for (Community community : (List<Community>) (List) CommunityUtil.getCommunityMgr().getLoggedInCommunities()) {
            List<MediaPolicyViewer.MediaPolicyElement> policyList =
                    new ArrayList<MediaPolicyViewer.MediaPolicyElement>();
            
            for (Object[] nameType : policyNameTypes) {
                policyList.add(new MediaPolicyViewer.MediaPolicyElement(community,
                        (String)nameType[0], ((Byte)nameType[1]).byteValue()));
            }
            
            // Communities that share a host overwrite each other, so only the last one's list is
            // kept. With no logged-in communities the map is empty and dump logs nothing.
            policyMap.put(community.getHost(), policyList);
        }
        
        return policyMap;
    }
}
