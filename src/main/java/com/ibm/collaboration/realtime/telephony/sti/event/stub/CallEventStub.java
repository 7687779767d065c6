package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.CallEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CallEventStub extends STIEventImpl implements CallEventInternal {

   public static final long serialVersionUID = 1L;

   private boolean _isMyConnection;
   private boolean _isOriginator;
   private String _causingAddressUri;
   private String _addressUri;
   private String _callId;

   protected CallEventStub(String eventType) {
      super(eventType);
   }

   public void setIsMyConnection( boolean myConn ) {
      _isMyConnection = myConn;
   }
   /**
    * Returns the flag last set by setIsMyConnection or readFrom.
    */
   public boolean isMyConnection() {
      return _isMyConnection;
   }

   /** Get the connection address URI
    *
    * @return String Address URI
    */

   public String getAddressUri() {
      // A null URI is replaced by "" so writeUTF in writeTo always has a string to write.
      if (_addressUri == null) _addressUri = "";
      return (_addressUri);
   }

   /** Set the connection address URI
    *
    * @param uri address URI
    */
   public void setAddressUri(String uri) {
      _addressUri = uri;
   }

   /** Get the address URI that caused the connection to be established.
    *  This is the calling address URI in case of an incoming call, and
    *  the called address URI in case of an outbound call.
    *
    * @return Address URI or "" if address URI is null.
    */

   public String getCausingAddressUri() {
      if (_causingAddressUri == null) _causingAddressUri = "";
      return (_causingAddressUri);
   }

   /** Set address URI that caused the connection establishment
    *
    * @param uri address URI
    */
   public void setCausingAddressUri(String uri) {
      _causingAddressUri = uri;
   }

   /** Get Call ID issued by the STI Server
    *
    * @return Call ID
    */
   public String getCallId() {
      if ( null == _callId ) _callId = "";
      return _callId;
   }

   /** Set call ID for the current telephony session
    *
    * @param callId String representing the call ID.
    */
   public void setCallId(String callId) {
      _callId = callId;
   }

   /** Get the call initiator flag
    *
    * <p>Applies to outgoing calls only
    *
    * @return true if the call was initiated locally, false otherwise
    */
   public boolean isOriginator() {
      return _isOriginator;
   }

   /** Set the initiator flag
    *
    * <p>Applies to outgoing calls created locally
    *
    * @param initiator Indicates whether the call was initiated locally or incoming.
    */
   public void setIsOriginator(boolean initiator) {
      _isOriginator = initiator;
   }

   /**
    * Reads in the same order writeTo writes: connection flag, call id, address, then the optional
    * causing address and originator flag.
    */
   public void readFrom( InputStream stream ) throws IOException {

      super.readFrom( stream );
      DataInputStream dataIn = new DataInputStream( stream );
      setIsMyConnection(dataIn.readBoolean());
      setCallId( dataIn.readUTF() );
      setAddressUri( dataIn.readUTF() );
      try{
         // The mark allows the stream to rewind before the optional fields if they are not all
         // present; the mark limit of 50 bytes bounds how far back reset can go.
         stream.mark(50);
         setCausingAddressUri( dataIn.readUTF() );
         setIsOriginator( dataIn.readBoolean() );
         stream.mark(50);
      }
      catch (EOFException e) {
         /* causing address and originator flag are optional in the stream */
         return;
      }
      finally{
         // Runs on both paths: after success it returns to the second mark, and after end of
         // stream it rewinds to the first.
         stream.reset();
      }
   }

   public void writeTo( OutputStream stream ) throws IOException {

      super.writeTo( stream );
      DataOutputStream dataOut = new DataOutputStream( stream );
      dataOut.writeBoolean( isMyConnection() );
      dataOut.writeUTF( getCallId() );
      dataOut.writeUTF( getAddressUri() );
      // Always written, even though readFrom treats these two fields as optional.
      dataOut.writeUTF( getCausingAddressUri() );
      dataOut.writeBoolean( isOriginator() );

   }



}
