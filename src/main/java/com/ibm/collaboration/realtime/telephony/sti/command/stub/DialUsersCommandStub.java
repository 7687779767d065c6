package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DialUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantImpl;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Implements the DialUsersCommandInternal command interface.
 */
public class DialUsersCommandStub
	extends CommCommandStub
	implements DialUsersCommandInternal
{
	private String _conferenceId;
	/**
	 * Must be non-null with ParticipantInternal elements before writeTo, which uses its length and
	 * casts each element.
	 */
	private Participant[] _participants;
	private String _userId;

	/**
	 * Constructor for DialUsersCommandStub.
	 */
	public DialUsersCommandStub()
	{
		super("dialUsersConference");
	}

	/**
	 * Set the conference ID of the conference that will be dialed out to.
	 */
	public void setConferenceId(String conferenceId)
	{
		_conferenceId = conferenceId;
	}

	/**
	 * Set the participants.
	 */
	public void setParticipants(Participant[] participants)
	{
		_participants = participants;
	}
	
	/**
	 * Set the userId.
	 */
	public void setUserId(String userId)
	{
		_userId = userId;
	}


	/**
	 * Get the conference ID of the conference that will be dialed out to.
	 */
	public String getConferenceId()
	{
		return _conferenceId;
	}

	/**
	 * Get the participants.
	 */
	public Participant[] getParticipants()
	{
		return _participants;
	}
	
	/**
	 * Get the userId.
	 */
	public String getUserId()
	{
		return _userId;
	}

	/**
	 * Write the serialized command to the output stream.
	 *
	 * @param    outputStream The output stream for the command.
	 * @exception  IOException I/O error.
	 */
	public void writeTo (OutputStream outputStream) 
    		throws IOException
	{
		super.writeTo (outputStream);
		DataOutputStream output = new DataOutputStream(outputStream);
		// Order on the wire is conference ID, participant count, each participant, then user ID;
		// readFrom follows the same order.
		output.writeUTF(getConferenceId());
		
		// Write the participants.
		int numParticipants = getParticipants().length;
		output.writeInt(numParticipants);
		for(int i=0;i<numParticipants;i++)
		{
			((ParticipantInternal)getParticipants()[i]).writeTo(output);
		}
		// A null user ID makes writeUTF throw after the participants are already written, leaving
		// a partial stream.
		output.writeUTF(getUserId());
	}

	/**
	 * Read the serialized command from the input stream.
	 *
	 * @param    inputStream The input to be read.
	 * @exception  IOException I/O error.
	 */
	public void readFrom (InputStream inputStream)
		throws IOException
	{
		super.readFrom(inputStream);
		DataInputStream input = new DataInputStream(inputStream);
		setConferenceId(input.readUTF());
		int numParticipants = input.readInt();
		// Rejects a negative count, which would otherwise pass silently as an empty list; zero
		// gives an empty array.
		if (numParticipants < 0)
		{
			throw new IOException("Invalid participant count: " + numParticipants);
		}
		ArrayList participantList = new ArrayList();
		for(int i=0;i<numParticipants;i++)
		{
			ParticipantInternal addressAndName = new ParticipantImpl();
			addressAndName.readFrom(input);
			participantList.add(addressAndName);
		}
		Participant[] participants =
			(Participant[])participantList.toArray(new Participant[participantList.size()]);
		setParticipants(participants);
		// The user ID is read last, matching its position in writeTo.
		setUserId(input.readUTF());
	}
}
