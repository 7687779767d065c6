/*
 * Relays telephony service events to every registered call diagnostic extension.
 * initListener(true) creates one listener and attaches it to the activator's main service, or to
 * each of its services when there is no main service. initListener(false) detaches it from both
 * and clears it. Each event received is passed to the CallDiagnostic of every extension the
 * activator reports, and failures are logged per extension.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.STIServiceListener;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

public class STIEventWatcher {

    private STIServiceListener _serviceListener;


    private static final String sourceClass = STIEventWatcher.class.getName();
    private static final Logger logger = Logger.getLogger(sourceClass);


    /**
     * Synchronized so concurrent enable and disable calls cannot both act on the same listener
     * state. Repeated enable calls do nothing while a listener exists, and the whole call does
     * nothing when the activator is null.
     */
    public synchronized void initListener(boolean isEnabled){
        Activator act = Activator.getDefault();
        if (act != null) {
            if(isEnabled){
                if (_serviceListener == null) {
                    _serviceListener =
                            new STIServiceListener() {
                        @Override
                        public void onEvent(STIEvent evt) {
                            handleSTIEvent(evt);
                        }
                    };

                    STIService mainService = act.getService();
                    if(mainService != null){
                        mainService.addServiceListener(_serviceListener);
                    }
                    else {
                        STIService[] all_services = act.getServices();
                        if(all_services != null){
                            for(STIService service : all_services){
                                service.addServiceListener(_serviceListener);
                            }
                        }
                        else {
                            // With no services at all the listener is dropped, so a later enable
                            // call builds and registers a fresh one.
                            _serviceListener = null;
                        }
                    }
                }
            }
            else {
                if (_serviceListener != null) {
                    STIService mainService = act.getService();
                    if (mainService != null) {
                        mainService.removeServiceListener(_serviceListener);
                    }
                    // Listeners added to individual services in the fallback path are removed too.
                    STIService[] all_services = act.getServices();
                    if (all_services != null) {
                        for (STIService service : all_services) {
                            service.removeServiceListener(_serviceListener);
                        }
                    }
                    _serviceListener = null;
                }
            }
        }
    }

    private void handleSTIEvent(STIEvent event) {
        Activator act = Activator.getDefault();
        if(act != null){
            for (CallDiagnosticElement monitorCore : act.getExtensions()){
                this.handleSTIEvent(event, monitorCore);
            }
        }
    }

    /**
     * Catching Throwable per extension means a failing diagnostic is logged at WARNING and the
     * remaining extensions still receive the event.
     */
    private void handleSTIEvent(STIEvent event, CallDiagnosticElement monitorCore) {
        try {
            CallDiagnostic ctrlr = monitorCore.getCallDiagnostic();
            ctrlr.notifySTIEvent(event);
        } catch(Throwable t) {
            logger.log(Level.WARNING,
                    "Error processing STI event", t);
        }
    }
}
