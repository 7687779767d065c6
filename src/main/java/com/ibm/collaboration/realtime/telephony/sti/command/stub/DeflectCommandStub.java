package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DeflectCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the DeflectCommand command interface.
 */
public class DeflectCommandStub extends CallCommandStub
	implements DeflectCommandInternal
{
	private String _addressUri;
	/**
	 * Defaults to false; the flag is written after the address and read back in that order.
	 */
	private boolean _isONS = false;
	/**
	 * Create a new DeflectCommandStub object
	 */
	public DeflectCommandStub()
	{
		super("deflect");
	}

	/**
	 * Get the AddressUri of this command
	 */
	public String getAddressUri()
	{
		if ( this._addressUri == null )
		{
			// Lazily replaces null with "" so that writeUTF never receives null.
			this._addressUri = "";
		}
		return this._addressUri;
	}

    /**
     * Sets the AddressUri of this command
     */
    public void setAddressUri(String addressUri)
    {
		this._addressUri = addressUri;
    }
    
    /**
     * Get the boolean which identifies
     * a Off-Net or Ons destination.
     */
    public boolean isONS()
    {
    	return this._isONS;
    }
    /**
     * Sets the boolean which identifies
     * a Off-Net or Ons destination.
     */
    public void setIsONS(boolean isONS)
    {
	this._isONS = isONS;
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
		output.writeUTF(getAddressUri());
		// The flag is written after the address, so readFrom must keep this order or the fields
		// shift.
		output.writeBoolean(isONS());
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
		setAddressUri(input.readUTF());
		setIsONS(input.readBoolean());		
	}
}
