/*
 * Listens for service-hub events and initializes the telephony call handler when the call service
 * comes online. It does nothing while the telephony UI is hidden.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.servicehub.ServiceEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceListener;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceAdapter implements ServiceListener
{
	static final Logger logger = Logger.getLogger(ServiceAdapter.class.getPackage().getName());
	
	public void handleServiceEvent(ServiceEvent e)
	{
		// The hidden-UI check comes first, so no service event initializes the handler while the
		// UI is hidden.
		if(TelephonyUIPlugin.isHideTelephonyUI()) {
			logger.finer("com.ibm.collaboration.realtime.telephony.ui.ServiceAdapter.handleServiceEvent(): hideTelephonyUI = true");
			return;
		}
		
		// Initialize the call handler once the call service comes online
		if(CallServiceProvider.SERVICE_TYPE.equals(e.getServiceType()))
		{
			TelephonyCallHandler.initialize();
			// The loggable check skips the log call when FINE logging is off.
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.telephony_service_loaded);
		}
	}
}
