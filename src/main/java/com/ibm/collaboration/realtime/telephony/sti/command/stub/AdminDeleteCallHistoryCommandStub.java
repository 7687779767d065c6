package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.AdminDeleteCallHistoryCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the AdminDeleteCallHistoryCommandInternal command interface.
 */
public class AdminDeleteCallHistoryCommandStub extends CommCommandStub
	implements AdminDeleteCallHistoryCommandInternal
{
    /**
     * Stays null until it is set or read; writeTo needs a non-null value because writeUTF rejects
     * null.
     */
    private String _deleteLogsUserId;

	/**
	 * Constructor for AdminDeleteCallHistoryCommandStub.
	 */
	public AdminDeleteCallHistoryCommandStub()
	{
		super("adminDeleteCallHistory");
	}

	public void setDeleteForUserId( String userId )
	{
	    _deleteLogsUserId = userId;
	}

	public String getDeleteForUserId()
	{
	    return _deleteLogsUserId;
	}

	/**
	 * Read the serialized command from the input stream.
	 * @param inputStream The input to be read.
	 * @exception IOException I/O error.
	 */
	public void readFrom (InputStream inputStream) throws IOException
	{
		super.readFrom(inputStream);
		DataInputStream input = new DataInputStream(inputStream);
		// This is the only payload after the base fields, and it is read in the same position
		// writeTo writes it.
		setDeleteForUserId(input.readUTF());
	}

	/**
	 * Write the serialized command to the output stream.
	 * @param outputStream The output stream for the command.
	 * @exception IOException I/O error.
	 */
	public void writeTo (OutputStream outputStream) 
		throws IOException
	{
		super.writeTo(outputStream);
		DataOutputStream output = new DataOutputStream(outputStream);
		output.writeUTF(getDeleteForUserId());
	}
    public static final long serialVersionUID = 1L;
}
