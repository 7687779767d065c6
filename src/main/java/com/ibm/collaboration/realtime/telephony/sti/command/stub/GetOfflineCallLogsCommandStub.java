package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetOfflineCallLogsCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the GetOfflineCallLogsCommand internal command interface.
 */
public class GetOfflineCallLogsCommandStub extends CommCommandStub
	implements GetOfflineCallLogsCommandInternal
{
    /**
     * Must be set before writeTo, because writeUTF throws on null.
     */
    private String _userId;
    
    public static final long serialVersionUID = 1L;
	/**
	* Constructor for GetOfflineCallLogsCommandStub.
	*/
	public GetOfflineCallLogsCommandStub()
	{
		super( "getOfflineCallLogs" );
	}

	/**
	 * Set user Id
	 */
	public void setUserId(String userId)
	{
		_userId = userId;
	}
	
	/**
	 * Get User Id
	 */	 
	public String getUserId()
	{
		return _userId;
	}
	
	/**
	 * Read the serialized command from the input stream.
	 * @param inputStream The input to be read.
	 * @exception IOException I/O error.
	 */
	public void readFrom (InputStream inputStream)
		throws IOException
	{
		super.readFrom(inputStream);
		DataInputStream input = new DataInputStream(inputStream);
		// The user ID is the only field after the base data, matching writeTo.
		setUserId(input.readUTF());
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
		output.writeUTF(getUserId());		
	}

}
