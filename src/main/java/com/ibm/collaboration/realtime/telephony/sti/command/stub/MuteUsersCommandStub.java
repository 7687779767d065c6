/*
 * Streams a request to mute chosen conference participants: the base stub's fields, a UTF
 * conference id, then an int count and that many participant records. readFrom consumes exactly
 * what writeTo produces, rebuilding each participant as a new ParticipantImpl that parses its own
 * record, while the accessors only store and return references.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.MuteUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantImpl;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MuteUsersCommandStub extends CommCommandStub implements MuteUsersCommandInternal {

    /**
     * The type string "muteUsersConference" must be distinct from other stubs' type strings, as
     * the factory registration note requires.
     */
    public MuteUsersCommandStub() {
        super("muteUsersConference");
    }
    
    // Writable fields
    private String _conferenceId;
    /**
     * Must be non-null with ParticipantInternal elements before writeTo, which reads its length
     * and casts each element.
     */
    private Participant[] _participants;

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MuteUsersCommand#setConferenceId(java.lang.String)
     */
    public void   setConferenceId(String id) {_conferenceId = id;}
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MuteUsersCommand#setParticipants(com.ibm.collaboration.realtime.telephony.sti.participant.Participant[])
     */
    public void   setParticipants(Participant[] participants) {_participants = participants;}

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MuteUsersCommand#getConferenceId()
     */
    public String getConferenceId() {return _conferenceId;}
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.MuteUsersCommand#getParticipants()
     */
    public Participant[] getParticipants() {return _participants;}


    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.stub.CommCommandStub#writeTo(java.io.OutputStream)
     */
    public void writeTo(OutputStream out) throws IOException {
        // Base fields come before the conference id, matching the order in which super.readFrom
        // consumes them on the reading side.
        super.writeTo(out);
        DataOutputStream dout = new DataOutputStream(out);
        
        // Conference ID
        dout.writeUTF(getConferenceId());
        
        // Participants
        int cnt = getParticipants().length;
        // For two participants this writes the int 2, then the two records back to back.
        dout.writeInt(cnt);
        for (int i = 0; i < cnt; i++) {
            ((ParticipantInternal)getParticipants()[i]).writeTo(dout);
        }

    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.stub.CommCommandStub#readFrom(java.io.InputStream)
     */
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        DataInputStream din = new DataInputStream(in);
        
        // Conference ID
        setConferenceId(din.readUTF());
        
        // Participants
        int cnt = din.readInt();
        // Guards against a corrupt negative count by failing the read with IOException.
        if (cnt < 0) {
            throw new IOException("Invalid participant count: " + cnt);
        }
        List<Participant> participants = new ArrayList<Participant>();
        for (int i = 0; i < cnt; i++) {
            ParticipantInternal sp = new ParticipantImpl();
            sp.readFrom(din);
            participants.add(sp);
        }
        // Converting the list gives an array sized to what was read, so count 0 gives an empty
        // array.
        setParticipants(participants.toArray(new Participant[participants.size()]));
    }
}
