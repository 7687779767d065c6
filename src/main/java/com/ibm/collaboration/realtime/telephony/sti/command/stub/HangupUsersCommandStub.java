/*
 * Streams a conference hang-up request as the base stub's fields, then a UTF conference id, then
 * an int count followed by that many participant records. writeTo and readFrom must stay exact
 * mirrors of each other, because nothing but that count tells the reader how much follows. On
 * read, each participant is a new ParticipantImpl that parses its own record, and the setters and
 * getters only store and return references.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.HangupUsersCommandInternal;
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

/**
 * Stub for the "hangupUsersConference" command, which carries a conference id followed by a counted
 * list of participants on the wire.
 */
public class HangupUsersCommandStub extends CommCommandStub implements HangupUsersCommandInternal {

    /**
     * The type string is handed to the base stub, and the factory's registration note requires it
     * to differ from every other stub's type string.
     */
    public HangupUsersCommandStub() {
        super("hangupUsersConference");
    }
    
    // Writable fields
    private String _conferenceId;
    /**
     * Before writeTo this must be non-null and hold ParticipantInternal elements, since writeTo
     * reads its length and casts each element.
     */
    private Participant[] _participants;

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.HangupUsersCommand#setConferenceId(java.lang.String)
     */
    public void   setConferenceId(String id) {_conferenceId = id;}
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.HangupUsersCommand#setParticipants(com.ibm.collaboration.realtime.telephony.sti.participant.Participant[])
     */
    public void   setParticipants(Participant[] participants) {_participants = participants;}

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.HangupUsersCommand#getConferenceId()
     */
    public String getConferenceId() {return _conferenceId;}
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.HangupUsersCommand#getParticipants()
     */
    public Participant[] getParticipants() {return _participants;}


    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.stub.CommCommandStub#writeTo(java.io.OutputStream)
     */
    public void writeTo(OutputStream out) throws IOException {
        // Base fields go first so that readFrom's super call consumes the same bytes before the
        // conference id is read.
        super.writeTo(out);
        DataOutputStream dout = new DataOutputStream(out);
        
        // Conference ID
        dout.writeUTF(getConferenceId());
        
        // Participants
        int cnt = getParticipants().length;
        // Count prefix: three participants give the int 3 followed by three participant records.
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
        // A negative count from a damaged stream is rejected instead of quietly yielding an empty
        // participant list.
        if (cnt < 0) {
            throw new IOException("Invalid participant count: " + cnt);
        }
        List<Participant> participants = new ArrayList<Participant>();
        for (int i = 0; i < cnt; i++) {
            ParticipantInternal sp = new ParticipantImpl();
            sp.readFrom(din);
            participants.add(sp);
        }
        // A count of zero yields an empty array, not null.
        setParticipants(participants.toArray(new Participant[participants.size()]));
    }
}
