/*
 * Busy event with no fields of its own: it writes only the call-event base fields under the type
 * "busy" and reads with the inherited readFrom.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.BusyEventInternal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Busy Event message.
 */
public class BusyEventStub extends CallEventStub implements BusyEventInternal {

   public static final long serialVersionUID = 1L;

   public BusyEventStub() {
      super("busy");
   }

   public void writeTo( OutputStream stream ) throws IOException {
      super.writeTo( stream );

   }

}
