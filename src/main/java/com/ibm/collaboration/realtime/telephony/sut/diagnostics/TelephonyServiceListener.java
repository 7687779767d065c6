/*
 * Watches service-hub events for either of two call-service provider types and, one second later
 * in an Eclipse Job, registers a call listener and a device listener on a CallManager from
 * CallFactory. Every call or device event those listeners receive goes to the call diagnostic of
 * each extension that Activator returns. Each diagnostic is called inside its own try/catch, so
 * one failing diagnostic does not stop the rest. Events that are also telephony ServiceEvents
 * first switch the STIEventWatcher listener on or off. Nothing is registered while the telephony
 * UI is hidden.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.servicehub.ServiceEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceListener;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TelephonyServiceListener implements ServiceListener {
	/**
	 * Both listener fields are assigned on the job's worker thread, not on the thread that
	 * delivered the service event.
	 */
	private CallListener _callListener;
	private DeviceListener _deviceListener;
	/**
	 * Only set to true in this class, so each instance schedules at most one registration job.
	 */
	private boolean _listenerJobScheduled;

	private static final String TELEPHONY_SERVICE = "com.ibm.collaboration.realtime.telephony.service.CallServiceProvider";
	private static final String INTERNAL_TELEPHONY_SERVICE = "com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider";
	
	private static final String sourceClass = TelephonyServiceListener.class.getName();
    private static final Logger logger = Logger.getLogger(sourceClass);
    
	public void handleServiceEvent(final ServiceEvent event) {
		if (logger.isLoggable(Level.FINER)) {
        	logger.entering(sourceClass, "handleServiceEvent", event.getServiceType());
        }
		
		// This return skips the exiting log call, so FINER traces show an entry without a matching
		// exit.
		if (TelephonyUIPlugin.isHideTelephonyUI()) {
			logger.finer(sourceClass + ".handleServiceEvent()" + " hideTelephonyUI = true");
			return;
		}
		
		// Both provider type names are handled the same way; events for any other service type
		// fall straight through to the exit log.
		if (TELEPHONY_SERVICE.equals(event.getServiceType()) ||
				INTERNAL_TELEPHONY_SERVICE.equals(event.getServiceType())) {
			// process event when the call service is available, so that we can listen to device and call events
			switch (event.getType()) {
				// Any event type other than 1 is ignored.
				case 1:
					// Guards against registering twice: set when the delayed job is scheduled, so a
					// second type 1 event within that second schedules no second job.
					if (_listenerJobScheduled) {
						// already listening
						return;
					}
					_listenerJobScheduled = true;
					
					Job addListenerJob = new Job("AddClickToCallListener") {
						protected IStatus run(IProgressMonitor monitor) {
							try {
								_callListener = new CallListener() {
									public void processCallEvent(CallEvent event) throws TelephonyServiceException {
										handleCallEvent(event);
									}
								};

								// The call listener is added before the device listener is
								// created. If createCallManager or addListener throws, neither
								// listener is registered.
								CallManager callMgr = CallFactory.getInstance().createCallManager();
								callMgr.addListener(_callListener);
								
								_deviceListener = new DeviceListener() {
									public void processDeviceEvent(DeviceEvent event) throws TelephonyServiceException {
										handleDeviceEvent(event);
									}
								};
								callMgr.getPhoneDeviceController().addListener(_deviceListener);
							} catch (Throwable e) {
								logger.log(Level.WARNING, "Error adding click to call listener", e); //$NON-NLS-1$
							}
							return Status.OK_STATUS;
						}
					};
					// we will wait 1 sec before adding the listeners
					addListenerJob.schedule(1000); 
					break;
			}
		}

		if (logger.isLoggable(Level.FINER)) {
        	logger.exiting(sourceClass, "handleServiceEvent");
		}
	}
	
	/**
	 * Overload for the telephony package's ServiceEvent, which is a different type from the
	 * service-hub ServiceEvent taken by the public method.
	 */
	private void handleServiceEvent(com.ibm.collaboration.realtime.telephony.event.ServiceEvent event) {
		Activator act = Activator.getDefault();
		// With no Activator instance the event is dropped. Event types other than the two named
		// ones leave the watcher unchanged.
		if (act != null) {
            STIEventWatcher eventWatcher = act.getEventWatcher();
            
            String eventType = event.getEventType();
            if ("serviceAvailable".equals(eventType)) {
            	eventWatcher.initListener(true);
            }
            else if ("serviceUnavailable".equals(eventType)) {
            	eventWatcher.initListener(false);
            }
		}
	}
	
	private void handleCallEvent(CallEvent event) {
		// A ServiceEvent is handled here and is then still forwarded to every diagnostic below.
		if (event instanceof com.ibm.collaboration.realtime.telephony.event.ServiceEvent) {
			handleServiceEvent((com.ibm.collaboration.realtime.telephony.event.ServiceEvent)event);
		}
		
		Activator act = Activator.getDefault();
		if (act != null) {
			for (CallDiagnosticElement element : act.getExtensions()) {
				handleCallEvent(event, element);
			}
		}
	}
	
	private void handleCallEvent(CallEvent event, CallDiagnosticElement element) {
		try {
			// Throwable is caught per element, so an error in one diagnostic does not keep the
			// remaining extensions from seeing the event.
			element.getCallDiagnostic().notifyCallEvent(event);
		} catch (Throwable t) {
			logger.log(Level.WARNING, "Error processing call event", t);
		}
	}
	
	private void handleDeviceEvent(DeviceEvent event) {
		// Same order as handleCallEvent: the service-state toggle runs first, then the fan-out to
		// every extension.
		if (event instanceof com.ibm.collaboration.realtime.telephony.event.ServiceEvent) {
			handleServiceEvent((com.ibm.collaboration.realtime.telephony.event.ServiceEvent)event);
		}
		
		Activator act = Activator.getDefault();
		if (act != null) {
			for (CallDiagnosticElement element : act.getExtensions()) {
				handleDeviceEvent(event, element);
			}
		}
	}
	
	private void handleDeviceEvent(DeviceEvent event, CallDiagnosticElement element) {
		try {
			element.getCallDiagnostic().notifyDeviceEvent(event);
		} catch (Throwable t) {
			logger.log(Level.WARNING, "Error processing call event", t);
		}
	}
}
