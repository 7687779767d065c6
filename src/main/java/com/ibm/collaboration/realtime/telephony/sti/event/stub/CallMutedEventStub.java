/*
 * Call-muted event with no fields of its own, serialized entirely by the inherited call-event base
 * under the type "callMuted".
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.CallMutedEventInternal;

/**
 * Call muted event.
 */
public class CallMutedEventStub extends CallEventStub implements CallMutedEventInternal {

   public static final long serialVersionUID = 1L;

   public CallMutedEventStub() {
     super("callMuted");
   }
}
