/*
 * Carries an incoming-call alert: the caller's address and display name, an optional conference
 * invitation with moderator, participant ids and participant indexes, and an optional list of
 * alternate addresses the call may also ring. writeTo appends these after the fields written by
 * the call-event base class, and readFrom reads them back in the same order, so the two methods
 * must be changed together. Conference-only fields go on the wire only when the conference flag is
 * true. The trailing participant indexes, moderator URI and alternate-address block are read
 * leniently, so shorter messages still parse and those fields are left empty or unset.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.AlertingEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Alerting Event message.
 */
public class AlertingEventStub extends CallEventStub implements AlertingEventInternal {

   /**
    * Written as UTF strings, so none of the calling address, display name, conference id or
    * moderator fields may be null when writeTo runs; a null moderator URI is written as empty.
    */
   private String _addressUri;
   private String _displayName;
   private boolean _conferenceCall;
   /**
    * Defaults to "" because writeTo writes the conference id even for non-conference calls, where
    * it may never be set.
    */
   private String _conferenceId = "";
   private String _moderatorId;
   /**
    * Element types follow writeTo's casts: Strings here and Integers in the index list. The two
    * lists are written as separate counted blocks, and their sizes are never compared.
    */
   private List _participantIds;
   private List _participantIndexes;
   private String _moderatorAddressUri;
   /**
    * Stays null until the first add and can become empty after removals; writeTo treats null and
    * empty alike.
    */
   private List _alternateAlertingAddressUris;

   static final String[] NO_PARTICIPANTS = new String[0];

   public static final long serialVersionUID = 1L;

   public AlertingEventStub() {
      super("alerting");
   }

   public void setCallingAddressUri( String addressUri ) {
      _addressUri = addressUri;
   }

   public void setCallingDisplayName( String addressUri ) {
      _displayName = addressUri;
   }

   public void setConferenceCall( boolean info ) {
      _conferenceCall = info;
   }

   public void setInvitedConferenceId( String conferenceCall ) {
      _conferenceId = conferenceCall;
   }

   public void setInvitedConferenceModerator( String conferenceCall ) {
      _moderatorId = conferenceCall;
   }

   public void setConferenceParticipantIds(List participantIds) {
      _participantIds = participantIds;
   }

   public void setConferenceParticipantIndexes(List participantIndexes) {
      _participantIndexes = participantIndexes;
   }

   public void setModeratorAddressUri(String moderatorAddressUri) {
      _moderatorAddressUri = moderatorAddressUri;
   }

   public String getCallingAddressUri() {
      return _addressUri;
   }

   public String getCallingDisplayName() {
      return _displayName;
   }

   public String getInvitedConferenceId() {
      return _conferenceId;
   }

   public String getInvitedConferenceModerator() {
      return _moderatorId;
   }

   public List getConferenceParticipantIds() {
      return _participantIds;
   }

   public List getConferenceParticipantIndexes() {
      return _participantIndexes;
   }

   public String getModeratorAddressUri() {
      return _moderatorAddressUri;
   }

   public boolean isConferenceCall() {
      return _conferenceCall;
   }

   /**
    * Add a secondary Uri to which an incoming call can be alerted.
    * 
    * @param alternateAddressUri
    */
   public void addAlternateAlertingAddressUri(String alternateAddressUri){
      // The list is created on first use, so an event that never gets an alternate address has no
      // list at all.
      if (_alternateAlertingAddressUris==null){
         _alternateAlertingAddressUris = new ArrayList();
      }
      // Duplicates are kept, and writeTo emits entries in insertion order.
      _alternateAlertingAddressUris.add(alternateAddressUri);
   }

   /**
    * Remove a secondary Uri to which an incoming call can be alerted.
    * 
    * @param alternateAddressUri
    */
   public void removeAlternateAlertingAddressUri(String alternateAddressUri){
      if (_alternateAlertingAddressUris!=null){
         // List.remove(Object) drops only the first equal entry, so a URI added twice is still
         // present once after one removal.
         _alternateAlertingAddressUris.remove(alternateAddressUri);
      }
   }

   /**
    * Retrieve all secondary Uris to which an incoming call can be alerted.
    * 
    * @return the alternate addresses, or null if there are none.
    */
   public String[] getAlternateAlertingAddressUris(){
      String[] alternateAddressUris = null;
      if (_alternateAlertingAddressUris!=null){
         // Returns a new array each call. It is null only if nothing was ever added; after adding
         // "a" and then removing "a", it returns an empty array, not null.
         alternateAddressUris = (String[]) _alternateAlertingAddressUris.toArray( new String[_alternateAlertingAddressUris.size()]);
      }
      return alternateAddressUris;
   }

   public void writeTo( OutputStream stream ) throws IOException {
      // Base call fields come first; readFrom depends on this exact ordering.
      super.writeTo( stream );

      DataOutputStream dataOut = new DataOutputStream( stream );

      dataOut.writeUTF( getCallingAddressUri() );
      dataOut.writeUTF( getCallingDisplayName() );
      dataOut.writeBoolean( isConferenceCall() );
      // Written whatever the conference flag is, so readers can always expect this string.
      dataOut.writeUTF( getInvitedConferenceId() );
      // All fields in this block must be non-null when the flag is true, because sizes are taken
      // and values are written unguarded.
      if (isConferenceCall()){
         dataOut.writeUTF( getInvitedConferenceModerator() );

         List participantIds = getConferenceParticipantIds();
         // Count prefix, then each id; for example, ids [a, b] are written as int 2, UTF "a", UTF
         // "b", and the reader loops twice.
         dataOut.writeInt( participantIds.size() );
         for (Iterator participantI = participantIds.iterator();
              participantI.hasNext();) {
            String participant = (String) participantI.next();
            dataOut.writeUTF( participant );
          }
         List participantIndexes = getConferenceParticipantIndexes();
         dataOut.writeInt( participantIndexes.size() );
         for (Iterator participantI = participantIndexes.iterator();
              participantI.hasNext();) {
            // Auto-unboxing requires every element to be an Integer; any other type throws
            // ClassCastException.
            dataOut.writeInt( (Integer) participantI.next() );
          }
         // A moderator URI left null (e.g. read from a shorter message) is written as empty.
         dataOut.writeUTF( getModeratorAddressUri() != null ? getModeratorAddressUri() : "" );
      }
      // False for both a null and an empty list, so a reader sees no block and leaves its own list
      // null.
      boolean writeAlternateAlertingAddresses =
                    (_alternateAlertingAddressUris!=null) && !_alternateAlertingAddressUris.isEmpty();
      dataOut.writeBoolean( writeAlternateAlertingAddresses);

      if (writeAlternateAlertingAddresses ) {
         dataOut.writeInt(_alternateAlertingAddressUris.size());
         for (Iterator addressI = _alternateAlertingAddressUris.iterator();
                       addressI.hasNext();  ) {
            dataOut.writeUTF(addressI.next().toString());
         }
      }
   }


   public void readFrom( InputStream stream ) throws IOException {
      super.readFrom( stream );

      // A DataInputStream adds no buffering, so this wrapper continues exactly where the base
      // class stopped reading.
      DataInputStream dataIn = new DataInputStream( stream );

      setCallingAddressUri( dataIn.readUTF() );
      setCallingDisplayName( dataIn.readUTF() );
      setConferenceCall( dataIn.readBoolean() );
      setInvitedConferenceId( dataIn.readUTF() );
      // Mirrors writeTo's condition; when the flag is false, the moderator, participant and
      // moderator-URI fields keep their previous values, which are null on a new object.
      if (isConferenceCall()){
         setInvitedConferenceModerator( dataIn.readUTF() );

         // A zero or negative count leaves an empty list, because the loop body never runs.
         int touch = dataIn.readInt();
         List participantIds = new ArrayList();
         for ( int touch2 = 0; touch2 < touch; touch2++) {
            participantIds.add( dataIn.readUTF() );
         }
         setConferenceParticipantIds(participantIds);

         List participantIndexes = new ArrayList();
         // An EOF before the count or partway through the entries keeps whatever indexes were
         // already read.
         try {
            touch = dataIn.readInt();
            for ( int touch2 = 0; touch2 < touch; touch2++) {
               participantIndexes.add( new Integer(dataIn.readInt()));
            }
         }
         catch (EOFException e) {
            // field is optional in the stream
         }
         setConferenceParticipantIndexes(participantIndexes);

         try {
            setModeratorAddressUri(dataIn.readUTF());
         }
         catch (EOFException e) {
            // field is optional in the stream
         }
      }
      // Tried whatever the conference flag is, because writeTo always writes the presence flag
      // last.
      try {
         boolean alternateAlertingAddressesExist = dataIn.readBoolean();
         if (alternateAlertingAddressesExist){
            int touch = dataIn.readInt();
            for ( int touch2 = 0; touch2 < touch; touch2++) {
               // Entries are appended rather than replacing the list, so reading twice into the
               // same object accumulates addresses.
               addAlternateAlertingAddressUri( dataIn.readUTF() );
            }
         }
      }
      catch (EOFException e) {
         // field is optional in the stream
      }

   }

}
