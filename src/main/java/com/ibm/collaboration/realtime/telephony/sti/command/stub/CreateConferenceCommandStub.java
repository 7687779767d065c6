package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.CreateConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantImpl;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the CreateConferenceCallCommand command interface.
 */
public class CreateConferenceCommandStub
	extends CommCommandStub
	implements CreateConferenceCommandInternal
{
	/**
	 * Both fields must be set before writeTo, which dereferences them without a null check.
	 */
	private Participant _moderator;
	private Integer _requestId;

	/**
	 * Constructor for CreateConferenceCommandStub.
	 */
	public CreateConferenceCommandStub()
	{
		super("createConferenceCall");
	}

	/**
	 * Set the name/address of the moderator.
	 */
	public void setModerator(Participant moderator)
	{
		_moderator = moderator;
	}

	/**
	 * Set the conference request ID.
	 */
	public void setRequestId(Integer requestId)
	{
		_requestId = requestId;
	}

	/**
	 * Get the name/address of the moderator.
	 */
	public Participant getModerator()
	{
		return _moderator;
	}

	/**
	 * Get the conference request ID.
	 */
	public Integer getRequestId()
	{
		return _requestId;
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
		// The request ID is written before the moderator, and readFrom reads them in that order.
		output.writeInt(getRequestId().intValue());
		
		// Write the moderator.
		((ParticipantInternal)getModerator()).writeTo(output);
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
		setRequestId(new Integer(input.readInt()));
		// Always builds a new ParticipantImpl, so after a read the moderator is this concrete
		// type.
		ParticipantInternal moderator = new ParticipantImpl();
		moderator.readFrom(input);
		setModerator(moderator);			  
	}
}
