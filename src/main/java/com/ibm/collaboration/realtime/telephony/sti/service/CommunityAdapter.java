/*
 * Reacts to community events for the call service provider. A status event of type 1 for the
 * provider's own community refreshes the preferred endpoint. doHandleCommunityLoginEvent passes
 * type 1 login events to the provider's login handling and type 2 events to its logout handling.
 * The other callbacks do nothing, and the login path blocks its calling thread until the provider
 * exists.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CommunityAdapter implements CommunityListener {

	private static final Logger _logger = Logger.getLogger(CommunityAdapter.class.getPackage().getName());

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
	}

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		if (event.getType() == 1) {
			final STICallServiceProvider callProvider = STICallServiceProvider.getInstance();
			if (callProvider != null) {
				final String providerCommunityId = callProvider.getCommunityId();
				final String eventCommunityId = event.getCommunityId();
				// Status events for other communities, or arriving before the provider has a
				// community id, are ignored.
				if (providerCommunityId != null && providerCommunityId.equals(eventCommunityId)) {
					EndpointManager.updatePreferredEndpoint();
				}
			}
		}
		
	}
	
	public void doHandleCommunityLoginEvent(CommunityLoginEvent event) {
		// Wait until the call service provider is available before handling the event
		while (STICallServiceProvider.getInstance() == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				if (_logger.isLoggable(Level.WARNING)) {
					_logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		if (event.getType() == 1) {
			// Any failure in login handling is logged and swallowed; the type 2 logout call is not
			// wrapped, so its errors propagate.
			try {
				 STICallServiceProvider.getInstance().handleCommunityLogin(event.getCommunityId());
			} catch (Throwable t) {
				if (_logger.isLoggable(Level.WARNING)) {
					_logger.log(Level.WARNING, t.getMessage(), t);
				}
			}
		} else if (event.getType() == 2) {
			STICallServiceProvider.getInstance().handleCommunityLogout(event.getCommunityId());
		}
		
	}

}
