/*
 * Extends the call command stream with a PBX address URI and one participant record.
 * setParticipant also overwrites the address URI with the participant's own, so whichever of
 * setParticipant and setAddressUri runs last decides the URI. readFrom reads the URI and then
 * tries to read a participant, keeping the streamed URI when no participant can be read.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.PBXConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantImpl;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PBXConferenceCommandStub extends CallCommandStub implements PBXConferenceCommandInternal {
    
    private String _addressUri;                     // PBX address URI
    private Participant _participant;
    
    public PBXConferenceCommandStub() {
        super("pbxConference");
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.PBXConferenceCommand#setAddressUri(java.lang.String)
     */
    public void setAddressUri(String atAddressUri)  {_addressUri = atAddressUri;}
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.PBXConferenceCommand#getAddressUri()
     */
    public String getAddressUri()                   {return _addressUri;}

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.PBXConferenceCommand#setParticipant(com.ibm.collaboration.realtime.telephony.sti.participant.Participant)
     */
    public void setParticipant(Participant participant)    {
        _participant = participant;
        // The participant must be non-null, since its address URI is read here.
        _addressUri = _participant.getAddressUri();
    }
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.PBXConferenceCommand#getParticipant()
     */
    public Participant getParticipant()                      {return _participant;}

    /**
     * Requires a non-null address URI, which writeUTF cannot write, and a participant that is a
     * ParticipantInternal.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        DataOutputStream dout = new DataOutputStream(out);
        
        // PBX address URI
        dout.writeUTF(getAddressUri());
        
        // The participant
        ((ParticipantInternal)getParticipant()).writeTo(dout);
    }
    
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        DataInputStream din = new DataInputStream(in);

        // PBX address URI
        setAddressUri(din.readUTF());
        
        // Any failure while reading the participant, such as an EOFException when the stream ends
        // after the URI, is swallowed and the participant stays null.
        try {
            // The participant
            ParticipantInternal sp = new ParticipantImpl();
            sp.readFrom(din);
            // On success this replaces the URI just read with the participant's address URI.
            setParticipant(sp);
            
        } catch (Exception e) {
            // ignore if no participant object is streamed
        }
    }

}
