/*
 * Carries a per-user call-log count map after the call-event base fields, encoded as an entry
 * count followed by user-name and count pairs. writeTo writes a zero count for a null or empty
 * map. readFrom leaves the map untouched on zero, so an empty map that is sent arrives as the
 * receiver's previous value, which is null on a new object.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.CallHistoryCountPerUserEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CallHistoryCountPerUserEventStub extends CallEventStub implements CallHistoryCountPerUserEventInternal {

   private Map<String, Integer> _countsPerUser;

   public CallHistoryCountPerUserEventStub() {
      super("CallHistoryCountPerUser");
   }

   public void setServerCallLogCounts(Map<String, Integer> countsPerUser) {
      _countsPerUser = countsPerUser;
   }

   public Map<String, Integer> getServerCallLogsCounts() {
      return _countsPerUser;
   }

   @Override
   public void writeTo(OutputStream stream) throws IOException {
      super.writeTo( stream );
      
      DataOutputStream dataOut = new DataOutputStream( stream );
      
      // Entries are written in the map's iteration order; the reader rebuilds them into a HashMap,
      // so that order is not preserved.
      if ( null != _countsPerUser && !_countsPerUser.isEmpty() ) {
         
         dataOut.writeInt(_countsPerUser.size());
         
         Iterator<Map.Entry<String, Integer>> callerItr = _countsPerUser.entrySet().iterator();
         while ( callerItr.hasNext() ) {
            Map.Entry<String, Integer> element = callerItr.next();
            Integer count = element.getValue();
            dataOut.writeUTF( element.getKey() );
            // Every value must be non-null, because unboxing a null count throws
            // NullPointerException.
            dataOut.writeInt( count.intValue() );
         }
      }
      else {
         dataOut.writeInt( 0 );
      }
   }

   @Override
   public void readFrom(InputStream stream) throws IOException {
      super.readFrom( stream );

      DataInputStream dataIn = new DataInputStream( stream );
      
      int countsPerUserCapacity = dataIn.readInt();      
      // A negative count still creates an empty map, because the loop body never runs.
      if ( countsPerUserCapacity != 0 ) {
         _countsPerUser = new HashMap<String,Integer>();
         
         for ( int i = 0; i < countsPerUserCapacity; ++i ) {
            String userName = dataIn.readUTF();
            Integer count = new Integer( dataIn.readInt() );
            // If a user name repeats in the stream, the later count replaces the earlier one.
            _countsPerUser.put( userName, count.intValue() );
         }
      }
   }
}
