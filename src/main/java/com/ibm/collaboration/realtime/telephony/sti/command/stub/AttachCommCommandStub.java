package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.AttachCommCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
* AttachCommCommandStub implements the AttachCommCommandInternal interface.
*/
public class AttachCommCommandStub extends CommCommandStub
	implements AttachCommCommandInternal
{
	/**
	 * Null until set or read; getClientInfo swaps in an empty map so writeTo always has something
	 * to write.
	 */
	private Properties _clientInfo;
	public static final long serialVersionUID = 1L;

	/**
	 * Constructor for AttachCommCommandStub.
	 */
	public AttachCommCommandStub()
	{
		super("attachComm");
	}

	/**
	 * Get client information.
	 */
	public Properties getClientInfo()
	{
		if(_clientInfo == null) _clientInfo = new Properties();
		return _clientInfo;
	}

	/**
	 * Set client information.
	 */
	public void setClientInfo(Properties clientInfo)
	{
		_clientInfo = clientInfo;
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
        
		try
		{
		    // Read the clientInfo map.  
		    DataInputStream input = new DataInputStream(inputStream);

		    Properties clientInfo = new Properties();
		    // The count prefixes the key/value pairs; zero gives an empty map, and a negative
		    // count skips the loop and also gives an empty map.
		    int numProperties = input.readInt();
		    for(int i=0;i<numProperties;i++)
		    {
			    String key = input.readUTF();
				String value = input.readUTF();
			    clientInfo.setProperty(key,value);
		    }
		    // This is only reached when every pair was read, so a truncated map never replaces the
		    // current client info.
		    setClientInfo(clientInfo);
        }
        catch (EOFException eofe)
        {
            // The client info is optional; a stream without it ends here.
        }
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
		super.writeTo(outputStream);

		// Write the client info map.
		DataOutputStream output = new DataOutputStream(outputStream);
		Properties clientInfo = getClientInfo();
		// The size is written before the pairs so that readFrom knows how many key/value pairs to
		// read.
		output.writeInt(clientInfo.size());
		for(Enumeration keys=clientInfo.keys(); keys.hasMoreElements();)
		{
			String key = keys.nextElement().toString();
			// Reading through getProperty assumes every key and value is a String, since writeUTF
			// rejects null.
			String value = clientInfo.getProperty(key);
			output.writeUTF(key);
			output.writeUTF(value);
		}
	}
}
