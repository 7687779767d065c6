/*
 * Holds the same conference id and call-in numbers as the joined event, plus a PIN and a list of
 * property strings, and reports whether that list marks a meet-me conference. The strings go out
 * in the order id, aux, toll, toll-free and PIN, followed by the property count and each property,
 * and readFrom reads the same sequence. Every setter ignores null, and every field starts
 * non-null, so getters and writeTo always see real values.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ConferencePropertiesEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Conference Properties Event
 * 
 */
public class ConferencePropertiesEventStub extends STIEventImpl 
   implements ConferencePropertiesEventInternal {
   
   private String _conferenceId = "";
   
   private String _callInNumberAux = "";
   private String _callInNumberToll = "";
   private String _callInNumberTollFree = "";
   private String _conferencePIN = "";
   
   /**
    * Starts as an empty list so writeTo can take its size even when no properties were ever set.
    */
   private List _conferenceProperties = new ArrayList();
   
   public ConferencePropertiesEventStub() {
      super("conferenceProperties");
   }
   
   public void setConferenceId( String id ) {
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
   
	public void setConferencePIN( String pin ) {
		if ( null != pin ) _conferencePIN = pin;
	}
	
   public void setConferenceProperties( List properties ) {
      // Stores the caller's list itself, not a copy, so later changes to that list show up here
      // and in writeTo.
      if ( null != properties ) _conferenceProperties = properties;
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
   
	public String getConferencePIN() { return _conferencePIN; }
	
   public List getConferenceProperties() {
      return _conferenceProperties;
   }
   
   public boolean isMeetme(){
	   
	   // The match uses equals, so it is exact and case-sensitive; a list holding
	   // "stiConferenceTypeMeetme" would not count.
	   return ( _conferenceProperties == null ) ?
			   false : _conferenceProperties.contains( "STIConferenceTypeMeetme" );
	   
   }
   
   public void readFrom( InputStream stream ) throws IOException {
      super.readFrom( stream );

      DataInputStream dataIn = new DataInputStream( stream );

      setConferenceId( dataIn.readUTF() );
      setCallInNumberAux( dataIn.readUTF() );
      setCallInNumberToll( dataIn.readUTF() );
      setCallInNumberTollFree( dataIn.readUTF() );
		setConferencePIN( dataIn.readUTF() );

      // A zero or negative count yields an empty list, because the loop body never runs.
      int propertySize = dataIn.readInt();
      
      List conferenceProperties = new ArrayList();
      for ( int i = 0; i < propertySize; ++i ) {
         conferenceProperties.add( dataIn.readUTF());
      }
      
      // Always replaces the earlier list with the freshly read one, even when it is empty.
      setConferenceProperties( conferenceProperties );
   }

   
   public void writeTo( OutputStream stream ) throws IOException {
      super.writeTo( stream );

      DataOutputStream dataOut = new DataOutputStream( stream );

      dataOut.writeUTF( getConferenceId() );
      dataOut.writeUTF( getCallInNumberAux() );
      dataOut.writeUTF( getCallInNumberToll() );
      dataOut.writeUTF( getCallInNumberTollFree() );
		dataOut.writeUTF( getConferencePIN() );
      
      int size = getConferenceProperties().size();
      
      dataOut.writeInt( size );
      
      for ( int i = 0; i < size; ++i ) {
         // Every element must be a String, because of the cast; any other type throws
         // ClassCastException.
         dataOut.writeUTF( (String)getConferenceProperties().get( i ) );
      }
   }


}
