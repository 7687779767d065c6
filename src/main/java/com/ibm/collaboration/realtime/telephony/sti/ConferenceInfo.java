/*
 * Holds a summary of one conference (ids, creator, title, description, state, adhoc flag and
 * participant ids) and converts it to and from a byte stream through STISerializable. writeTo and
 * readFrom must keep the same field order: conference id, service id, creator, description, state,
 * participant count, each participant, adhoc flag, then title. The attached ConferenceData is kept
 * only in memory and is never written to the stream.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.message.impl.STISerializable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ConferenceInfo implements STISerializable {
	private String _conferenceId;
	private String _conferenceServiceId;
	private String _creator;
	private String _title;
	private String _description;
	private boolean _adhoc;
	private String _state;
	/**
	 * Starts as a shared empty array so getParticipants and writeTo see a zero-length list rather
	 * than null until participants are set.
	 */
	private String[] _participants = NO_PARTICIPANTS;
    static final String[] NO_PARTICIPANTS = new String[0];
    private ConferenceData _conferenceData = null;

	public void setConferenceData(ConferenceData conferenceData) {
		this._conferenceData = conferenceData;
	}
	
	public ConferenceData getConferenceData() {
		return _conferenceData;
	} // getConferenceData

	/**
	 * @return the conferenceId
	 */
	public String getConferenceId() {
		return _conferenceId;
	}

	/**
	 * @param conferenceId the conferenceId to set
	 */
	public void setConferenceId(String conferenceId) {
		this._conferenceId = conferenceId;
	}

	/**
	 * @return _conferenceServiceId
	 */
	public String getConferenceServiceId() {
		return _conferenceServiceId;
	}
	
	/**
	 * @param conferenceServiceId
	 */
	public void setConferenceServiceId(String conferenceServiceId) {
		this._conferenceServiceId = conferenceServiceId;
	}
	
	/**
	 * @return _creator
	 */
	public String getCreator() {
		return _creator;
	}
	
	/**
	 * @param creator
	 */
	public void setCreator(String creator) {
		_creator = creator;
	}
	
	/**
	 * @return _title
	 */
	public String getTitle() {
		return _title;
	}
	
	/**
	 * @param title
	 */
	public void setTitle(String title) {
		_title = title;
	}
	
	/**
	 * @return _description
	 */
	public String getDescription() {
		return _description;
	}
	
	/**
	 * @param description
	 */
	public void setDescription(String description) {
		_description = description;
	}
	
	/**
	 * @return _adhoc
	 */
	public boolean isAdhoc() {
		return _adhoc;
	}
	
	/**
	 * @param adhoc
	 */
	public void setAdhoc(boolean adhoc) {
		_adhoc = adhoc;
	}

	/**
	 * @return the participants
	 */
	public String[] getParticipants() {
		return _participants;
	}

	/**
	 * @param participants the participants to set
	 */
	public void setParticipants(String[] participants) {
		_participants = participants;
	}

	/**
	 * @return _state
	 */
	public String getState() {
		return _state;
	}

	/**
	 * @param state
	 */
	public void setState(String state) {
		_state = state;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.telephony.sti.message.impl.STISerializable#readFrom(java.io.InputStream)
	 */
	public void readFrom(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);

        setConferenceId(din.readUTF());
        setConferenceServiceId(din.readUTF());
        setCreator(din.readUTF());
        setDescription(din.readUTF());        
        setState(din.readUTF());

        // The count comes first so the reader knows how many UTF strings follow; a negative value
        // is rejected, and a count of 2 reads exactly two strings.
        int participantCount = din.readInt();
        if (participantCount < 0) {
        	throw new IOException("Invalid participant count: " + participantCount);
        }
        List<String> participants = new ArrayList<String>();
        for (int n = 0; n < participantCount; n++) {
        	participants.add(din.readUTF());
        }
        setParticipants(participants.toArray(new String[participants.size()]));
        // Defaults are set before the optional trailing fields, adhoc true and title equal to the
        // description, so a stream that ends right after the participant list still yields a
        // complete object.
        setAdhoc(true);
        setTitle(getDescription());
        // Any IOException here, such as end of stream, is swallowed; if the boolean arrives but
        // the title does not, adhoc keeps the value read and the title stays the description.
        try{
            setAdhoc(din.readBoolean());
        	setTitle((din.readUTF()));
        }
        catch(IOException ignore){ /* missing adhoc status and conversation title will be handled gracefully */}   
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.telephony.sti.message.impl.STISerializable#writeTo(java.io.OutputStream)
	 */
	public void writeTo(OutputStream out) throws IOException {
		// Each string is written with writeUTF, which prefixes its encoded length, and readFrom
		// reads them back with readUTF in the same order.
		DataOutputStream dout = new DataOutputStream(out);

        dout.writeUTF(getConferenceId());
        dout.writeUTF(getConferenceServiceId());
        dout.writeUTF(getCreator());
        dout.writeUTF(getDescription());
        dout.writeUTF(getState());
        String[] participants = getParticipants();
        dout.writeInt(participants.length);
        for (int n = 0; n < participants.length; n++) {
        	dout.writeUTF(participants[n]);
        }        
        // The adhoc flag and title go last, matching the optional tail that readFrom tolerates
        // being absent.
        dout.writeBoolean(_adhoc);          
        dout.writeUTF(_title);

	}
}
