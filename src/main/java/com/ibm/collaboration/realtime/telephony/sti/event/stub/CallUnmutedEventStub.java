/*
 * Call-unmuted event with no fields of its own, serialized entirely by the inherited call-event
 * base under the type "callUnmuted".
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.CallUnmutedEventInternal;

/**
 * Call unmuted event.
 */
public class CallUnmutedEventStub extends CallEventStub implements CallUnmutedEventInternal {

   public static final long serialVersionUID = 1L;

   public CallUnmutedEventStub() {
     super("callUnmuted");
   }
}
