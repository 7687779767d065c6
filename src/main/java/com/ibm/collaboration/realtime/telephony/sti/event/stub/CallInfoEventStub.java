/*
 * Answers a client request with information about calls, held as a list in which each call is a
 * map from property name to property value, both strings. writeTo writes the number of calls, then
 * for each call its property count followed by name and value pairs. readFrom rebuilds this as a
 * Vector of HashMaps. The request id is kept only on the object; it is neither written nor read
 * here.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.CallInfoEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * <p>Call Information Event message.</p>
 */
public class CallInfoEventStub extends STIEventImpl implements CallInfoEventInternal {

   private Integer _requestId;

   /**
    * Each element must be a HashMap of String to String, because writeTo casts to exactly those
    * types; other Map classes throw ClassCastException.
    */
   private List _calls;

   public static final long serialVersionUID = 1L;

   public CallInfoEventStub() {
      super("callInfo");
   }

   public void setRequestId( Integer id ) {
      _requestId = id;
   }

   public void setCalls(List calls) {
      _calls = calls;
   }

   /** Returns Request ID specified by the client
    *
    * @return Integer Request ID corresponding to the request that resulted in this event.
    */
   public Integer getRequestId() {
      return _requestId;
   }

   public List getCalls() {
      return _calls;
   }

   public void writeTo( OutputStream stream ) throws IOException {
      super.writeTo( stream );

      DataOutputStream dataOut = new DataOutputStream( stream );

      // A null list is written as zero calls, like an empty one; either way the reader ends up
      // with an empty Vector.
      if (_calls!=null) {
         dataOut.writeInt(_calls.size());
         ListIterator callsListIterator = _calls.listIterator();
         HashMap callMap = null;
         Iterator callMapIterator = null;
         String propertyName = null;
         String propertyValue = null;

         while (callsListIterator.hasNext()) {
            callMap = (HashMap)callsListIterator.next();
            callMapIterator = callMap.keySet().iterator();
            dataOut.writeInt(callMap.size());

            while (callMapIterator.hasNext()) {
               propertyName = (String)callMapIterator.next();
               dataOut.writeUTF(propertyName);
               propertyValue = (String)callMap.get(propertyName);
               // Values must be non-null for writeUTF; a missing key reads as null and would fail
               // here.
               dataOut.writeUTF(propertyValue);
            }
         }
      }
      else {
         dataOut.writeInt(0);
      }
   }

   public void readFrom( InputStream stream ) throws IOException {
      super.readFrom( stream );

      DataInputStream dataIn = new DataInputStream( stream );

      int numCalls = dataIn.readInt();
      int numCallProperties = 0;
      int index = 0;
      HashMap callProperties = null;
      // Replaces any earlier list, so a zero count yields an empty Vector rather than null.
      setCalls(new Vector());
      for (int i=0; i<numCalls; ++i) {
        numCallProperties = dataIn.readInt();
        callProperties = new HashMap();
        _calls.add(callProperties);

        for (int j=0; j<numCallProperties; ++j) {
            // Java evaluates arguments left to right, so the first readUTF is the name and the
            // second the value, matching writeTo's order.
            callProperties.put(dataIn.readUTF(), dataIn.readUTF());
        }
      }
   }
}
