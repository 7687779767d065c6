/*
 * Reports a failed call request: the request id, an integer reason code and the called address,
 * written after the base event fields in that order and read back the same way. It extends the
 * plain event base rather than the call-event base, so no call id or connection fields travel with
 * it.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.CallFailedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CallFailedEventStub extends STIEventImpl implements CallFailedEventInternal {

   public static final long serialVersionUID = 1L;

   /**
    * Boxed, yet writeTo unboxes it, so it must be set before writing; readFrom always sets it.
    */
   private Integer _requestId;
   private int _reason;
   private String _calledAddressUri;

   public CallFailedEventStub() {
      super("callFailed");
   }

   public void setRequestId( Integer id ) {
      _requestId = id;
   }

   public void setReason( int info ) {
      _reason = info;
   }

   public void setCalledAddressUri ( String addressUri ) {
      _calledAddressUri = addressUri;
   }

   public int getReason() {
      return _reason;
   }

   public Integer getRequestId() {
      return _requestId;
   }

   public String getCalledAddressUri() {
      return _calledAddressUri;
   }

   public void writeTo( OutputStream stream ) throws IOException {
      super.writeTo( stream );

      DataOutputStream dataOut = new DataOutputStream( stream );

      dataOut.writeInt( getRequestId().intValue() );
      dataOut.writeInt( getReason() );
      // Must be non-null, because writeUTF cannot encode null.
      dataOut.writeUTF( getCalledAddressUri() );
   }

   public void readFrom( InputStream stream ) throws IOException {
      super.readFrom( stream );

      DataInputStream dataIn = new DataInputStream( stream );

      setRequestId( new Integer( dataIn.readInt() ) );
      setReason( dataIn.readInt() );
      setCalledAddressUri( dataIn.readUTF() );
   }
}
