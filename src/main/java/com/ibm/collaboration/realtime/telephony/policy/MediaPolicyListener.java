package com.ibm.collaboration.realtime.telephony.policy;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * Keeps the {@link MediaPolicyResolver} in step with the server link: a disconnected community's
 * media policies no longer apply, and a policy that comes for it makes them apply again. Its
 * owner registers it for PolicyChanged and ImDisconnected.
 */
public class MediaPolicyListener extends MessageEventAdapter {
	public boolean handleMessageEvent(MessageEvent event) {
		String community = (String) event.getProperty("connectionUID"); //$NON-NLS-1$
		// Events that name no connection are passed over.
		if (community == null)
			return false;
		// A disconnect hides the community's policies, and any PolicyChanged for it shows them
		// again.
		if (event.matches(MessageEventConstants.ImDisconnected))
			MediaPolicyResolver.getInstance().setConnected(community, false);
		else if (event.matches(MessageEventConstants.PolicyChanged))
			MediaPolicyResolver.getInstance().setConnected(community, true);
		// Returns false for every event; it never claims one.
		return false;
	}
}
