/*
 * Builds the telephony UI section of a component summary. doWrite prints the telephony status and
 * then text blocks for service providers, endpoints and per-community media policies, followed by
 * a numbered dump from each open call window. Each block is built in its own StringBuilder and
 * returned as a string, so the order of the println calls sets the order of the output.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.core.BaseISAComponentSummary;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyConstants;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;

public class ComponentSummary extends BaseISAComponentSummary {

    public String getTitle() {
        return "Telephony UI";
    }

    /**
     * Sections are printed in a fixed order: status, providers, endpoints, media policies, then
     * the call windows.
     */
    public void doWrite(final PrintWriter ps) {
        {
            ps.println(TelephonyStatusSummary.getStatus());
            ps.println(getProviderSummary());
            ps.println(getEndpointSummary());
            ps.println(getMediaPolicySummary());

            // Call windows are numbered from 1 in the order the handler's map returns them.
            int i = 1;
            Collection<ICallWindow> callWindows = CallWindowHandler.getAllOpenCallWindows().values();
            for (ICallWindow callWindow : callWindows) {
                ps.println("*** open call window " + i++);
                // Each window writes its own details straight to the same writer.
                callWindow.write(ps);
            }
        }
    }

    private String getMediaPolicySummary() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("\n =============Media Policies for the communities that user has logged in=============");

        // The raw-type cast reads the logged-in communities as a List of Community without a
        // checked conversion.
        List<Community> allcommunities = (List<Community>) (List) CommunityUtil.getCommunityMgr().getLoggedInCommunities();
        for (Community community : allcommunities) {
            buffer.append("\n For Community: ");
            buffer.append(community.getHost());
            writePolicySummaryForCommunity(community, buffer);
        }
        return buffer.toString();
    }

    /**
     * Each entry is the key on a new line, followed directly by its value, or by nothing when the
     * policy or its value is missing.
     */
    private void writePolicySummaryForCommunity(Community community, final StringBuilder buffer) {
        buffer.append("\n av.allowAccessToTPartyFromCListAndIM");
        buffer.append(getPolicyValue(community, "av.allowAccessToTPartyFromCListAndIM"));
        buffer.append("\n av.allowChangesToPrefNumbers");
        buffer.append(getPolicyValue(community, "av.allowChangesToPrefNumbers"));
        // The audio/video capability key depends on the community id, so it is built per community
        // and then decoded by getPolicyValue.
        String key = MediaPolicyConstants.getAVCapAvailablePolicyKey(community.getId());
        buffer.append("\n " + key);
        buffer.append(getPolicyValue(community, key));
        buffer.append("\n av.allowSIPTrunking");
        buffer.append(getPolicyValue(community, "av.allowSIPTrunking"));
        buffer.append("\n av.allowMultipointCalls");
        buffer.append(getPolicyValue(community, "av.allowMultipointCalls"));
        buffer.append("\n av.allowClientSideHosting");
        buffer.append(getPolicyValue(community, "av.allowClientSideHosting"));
        buffer.append("\n av.videoResolution");
        buffer.append(getPolicyValue(community, "av.videoResolution"));
        buffer.append("\n av.encryption");
        buffer.append(getPolicyValue(community, "av.encryption"));
        buffer.append("\n av.noOfSwitchedVideoStreams");
        buffer.append(getPolicyValue(community, "av.noOfSwitchedVideoStreams"));
        buffer.append("\n av.enableNATTraversal");
        buffer.append(getPolicyValue(community, "av.enableNATTraversal"));
        buffer.append("\n av.minVideoBitRate");
        buffer.append(getPolicyValue(community, "av.minVideoBitRate"));
        buffer.append("\n av.maxVideoBitRate");
        buffer.append(getPolicyValue(community, "av.maxVideoBitRate"));
        buffer.append("\n av.sipPRServerHost");
        buffer.append(getPolicyValue(community, "av.sipPRServerHost"));
        buffer.append("\n av.sipPRServerPort");
        buffer.append(getPolicyValue(community, "av.sipPRServerPort"));
        buffer.append("\n av.sipPRServerTransportProtocol");
        buffer.append(getPolicyValue(community, "av.sipPRServerTransportProtocol"));
        buffer.append("\n sut.2024");
        buffer.append(getPolicyValue(community, "sut.2024"));
        buffer.append("\n sut.2025");
        buffer.append(getPolicyValue(community, "sut.2025"));
    }

    /**
     * Gives an empty string when the policy or its value is missing, a decoded label for the
     * audio/video capability key, and toString for any other policy.
     */
    private String getPolicyValue(Community community, String policy) {
        final Policy mediaPolicy = MediaPolicyResolver.getInstance().getMediaPolicy(community.getId(), policy);
        if (mediaPolicy == null) {
            return "";
        }

        final Object value = mediaPolicy.getAttrValue();
        if (value == null) {
            return "";
        }
        if (MediaPolicyConstants.getAVCapAvailablePolicyKey(community.getId()).equals(policy)) {
            int intValue;

            // The capability value may arrive as a String or an Integer; a String that is not a
            // number throws NumberFormatException to the caller.
            if (value instanceof String) {
                intValue = Integer.parseInt((String) value);
            } else {
                intValue = ((Integer) value).intValue();
            }

            // For example, a value of "2" gives "AUDIO AND VIDEO", and any value other than 0, 1
            // or 2 gives "UNKNOWN".
            switch (intValue) {
            case 0:
                return "NO AUDIO/VIDEO";
            case 1:
                return "AUDIO ONLY";
            case 2:
                return "AUDIO AND VIDEO";
            default:
                return "UNKNOWN";
            }
        } else {
            if (value == null) {
                return "";
            }
            return value.toString();
        }
    }

    /**
     * Lists each endpoint's flags and identifiers; when getEndpoints returns null, even the header
     * is left out and the result is empty.
     */
    private String getEndpointSummary() {
        final StringBuilder buffer = new StringBuilder();
        List<EndpointDescriptor> endPoints = EndpointManager.getEndpoints();

        if (endPoints != null) {
            buffer.append("\n ============EndPoints Summary===========");
            for (EndpointDescriptor endpoint : endPoints) {
                buffer.append("\n ==Label: " + endpoint.getLabel());
                buffer.append("\n AddressUri: " + endpoint.getAddressUri());
                buffer.append("\n Available: " + endpoint.isAvailable());
                buffer.append("\n Computer: " + endpoint.isComputer());
                buffer.append("\n Telephone: " + endpoint.isTelephone());
                buffer.append("\n User Defined: " + endpoint.isUserDefined());
                buffer.append("\n Voicemail device: " + endpoint.isVoicemailDevice());
                buffer.append("\n Video device: " + endpoint.isVideoDevice());
                buffer.append("\n Description: " + endpoint.getDescription());
                buffer.append("\n Key: " + endpoint.getKey());
            }
        }
        return buffer.toString();
    }

    private String getProviderSummary() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("\n =========Service Providers available=========");

        buffer.append("\n Preffered Audio provider: ");
        buffer.append(ServiceProviderUtil.getAudioServiceProviderId(null));

        buffer.append("\n Preffered Video provider: ");
        buffer.append(ServiceProviderUtil.getVideoServiceProviderId(null));

        // A new provider manager is created for each summary, and each provider's id, allowed
        // media, conference settings and unique id are listed.
        List<ServiceProvider> providers = ProviderFactory.getInstance().createServiceProviderManager().getProviders();
        if (providers != null) {
            for (ServiceProvider serviceProvider : providers) {
                buffer.append("\n===" + serviceProvider.getDisplayName() + ":");

                buffer.append("\n Id: " + serviceProvider.getId());
                buffer.append("\n Allowed: " + getAllowed(serviceProvider));
                buffer.append("\n Conference Settings:" + serviceProvider.getConferenceSettings().toString());
                buffer.append("\n Unique id: " + serviceProvider.getUniqueId());
            }
        }
        return buffer.toString();
    }

    /**
     * Combines the video check (true) and the audio check (false) into one of four labels.
     */
    private String getAllowed(ServiceProvider serviceProvider) {
        boolean videoAllowed = ServiceProviderUtil.isAllowed(serviceProvider, true);
        boolean audioAllowed = ServiceProviderUtil.isAllowed(serviceProvider, false);
        if (videoAllowed && audioAllowed) {
            return "Voice/Video";
        }

        if (videoAllowed) {
            return "Video";
        }
        if (audioAllowed) {
            return "Voice";
        }
        return "None";
    }

}
