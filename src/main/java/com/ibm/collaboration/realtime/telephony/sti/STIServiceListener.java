package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;

/**
 * Public API for receiving events from the telephony service.
 */
public interface STIServiceListener {

    /** A telephony event to fire */
    void onEvent(STIEvent event);

}
