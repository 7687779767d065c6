/*
 * Listener contract with one callback per call event type. Each callback receives the UserSession
 * it concerns together with a typed event object from the event package. Implementers must define
 * all thirteen methods, because the interface provides no default bodies. Listeners are registered
 * with CallService per session, and the UserSession argument tells a listener shared across
 * sessions which one the event belongs to.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.event.AlertingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.BusyEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConnectedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DialtoneEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DisplayInfoChangedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.FailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.HeldEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.InitiatedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.MovedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NewCommunicationEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NewConnectionEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RingbackEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.TerminatedEvent;

public interface CallServiceListener {

    void onAlerting(UserSession userSession, AlertingEvent event);
    void onBusy(UserSession userSession, BusyEvent event);
    void onConnected(UserSession userSession, ConnectedEvent event);
    void onDialtone(UserSession userSession, DialtoneEvent event);
    void onDisplayInfoChanged(UserSession userSession, DisplayInfoChangedEvent event);
    void onFailed(UserSession userSession, FailedEvent event);
    void onHeld(UserSession userSession, HeldEvent event);
    void onInitiated(UserSession userSession, InitiatedEvent event);
    void onMoved(UserSession userSession, MovedEvent event);
    void onNewCommunication(UserSession userSession, NewCommunicationEvent event);
    void onNewConnection(UserSession userSession, NewConnectionEvent event);
    void onRingback(UserSession userSession, RingbackEvent event);
    void onTerminated(UserSession userSession, TerminatedEvent event);

}
