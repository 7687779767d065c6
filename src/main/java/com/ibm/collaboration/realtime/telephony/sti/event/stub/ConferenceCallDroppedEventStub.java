package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceCallDroppedEventInternal;

/**
 * Event indicating that a connection's call, which belongs to a conference call, was dropped.
 */
public class ConferenceCallDroppedEventStub extends CallEventStub implements ConferenceCallDroppedEventInternal {

   public static final long serialVersionUID =1L;

   public ConferenceCallDroppedEventStub(){
      // Carries no fields of its own beyond those of CallEventStub.
      super( "conferenceCallDropped" );
   }
}
