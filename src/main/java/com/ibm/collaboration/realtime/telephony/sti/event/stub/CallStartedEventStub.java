package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.CallStartedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Call Started Event.
 */
public class CallStartedEventStub extends STIEventImpl implements CallStartedEventInternal {

   public static final long serialVersionUID = 1L;

   private String _callId;

   private Integer _requestId;

   private String _normalizedCalledAddresUri;

   public CallStartedEventStub() {
      super("callStarted");
   }

   public void setCallId( String callId ) {
      _callId = callId;
   }

   public void setRequestId( Integer id ) {
      _requestId = id;
   }

   public String getCallId() {
      return _callId;
   }

   /** Returns Request ID specified by the client
    *
    * @return Integer Request ID corresponding to the request that resulted in this event.
    */
   public Integer getRequestId() {
      return _requestId;
   }

   /** Get normalized called address URI for the call in progress
    *
    * @return address URI String or "" if address URI is null.
    */

   public String getNormalizedCalledAddressUri() {
      // A null URI becomes "" so writeTo never passes null to writeUTF.
      if (_normalizedCalledAddresUri == null) _normalizedCalledAddresUri = "";
      return (_normalizedCalledAddresUri);
   }

   /** Set the normalized called address URI for the call in progress.
    *
    * @param uri address URI
    */
   public void setNormalizedCalledAddressUri(String uri) {
      _normalizedCalledAddresUri = uri;
   }

   public void writeTo( OutputStream stream ) throws IOException {
      super.writeTo( stream );

      DataOutputStream dataOut = new DataOutputStream( stream );
      // Request id must be non null here; readFrom reads it first, so the order cannot change.
      dataOut.writeInt( getRequestId().intValue() );
      dataOut.writeUTF( getCallId() );
      dataOut.writeUTF(getNormalizedCalledAddressUri());
   }


   public void readFrom( InputStream stream ) throws IOException {
      super.readFrom( stream );

      DataInputStream dataIn = new DataInputStream( stream );

      setRequestId( new Integer( dataIn.readInt() ) );
      setCallId( dataIn.readUTF() );

      try{
         // If the stream ends before this field, the URI stays as it was and the getter returns ""
         // when it is null.
         setNormalizedCalledAddressUri( dataIn.readUTF() );
      }
      catch (EOFException e){
         // field is optional in the stream
      }
   }
}
