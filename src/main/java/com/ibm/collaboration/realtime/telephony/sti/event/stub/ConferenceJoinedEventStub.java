/*
 * Reports that a conference was joined: the conference id and three call-in numbers, written as
 * four UTF strings after the base event fields and read back in the same order. Every field starts
 * as "" and each setter ignores null, so the getters never return null and writeTo never meets a
 * null string.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceJoinedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Conference Joined Event
 *
 */
public class ConferenceJoinedEventStub extends STIEventImpl
   implements ConferenceJoinedEventInternal {

   /**
    * The "" default keeps writeUTF working when a field was never set.
    */
   private String _conferenceId = "";

   private String _callInNumberAux = "";
   private String _callInNumberToll = "";
   private String _callInNumberTollFree = "";

   public ConferenceJoinedEventStub() {
      super("conferenceJoined");
   }

   public void setConferenceId( String id ) {
      // Passing null keeps the current value rather than clearing it; setConferenceId("x")
      // followed by setConferenceId(null) leaves "x".
      if( null != id ) _conferenceId = id;
   }

   public void setCallInNumberAux( String number ) {
      if( null != number ) _callInNumberAux = number;
   }

   public void setCallInNumberToll( String number ) {
      if( null != number ) _callInNumberToll = number;
   }

   public void setCallInNumberTollFree( String number ) {
      if( null != number ) _callInNumberTollFree = number;
   }

   public String getConferenceId() {
      return _conferenceId;
   }

   public String getCallInNumberAux() {
      return _callInNumberAux;
   }

   public String getCallInNumberToll() {
      return _callInNumberToll;
   }

   public String getCallInNumberTollFree() {
      return _callInNumberTollFree;
   }
   public void readFrom( InputStream stream ) throws IOException {
      super.readFrom( stream );

      DataInputStream dataIn = new DataInputStream( stream );

      // readUTF never returns null, so the setters' null guards matter only to direct callers.
      setConferenceId( dataIn.readUTF() );
      setCallInNumberAux( dataIn.readUTF() );
      setCallInNumberToll( dataIn.readUTF() );
      setCallInNumberTollFree( dataIn.readUTF() );
   }


   public void writeTo( OutputStream stream ) throws IOException {
      super.writeTo( stream );

      DataOutputStream dataOut = new DataOutputStream( stream );

      dataOut.writeUTF( getConferenceId() );
      dataOut.writeUTF( getCallInNumberAux() );
      dataOut.writeUTF( getCallInNumberToll() );
      dataOut.writeUTF( getCallInNumberTollFree() );
   }

}
