package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.ActivateRulesCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the ActivateRulesCommandInternal command interface.
 */
public class ActivateRulesCommandStub extends CommCommandStub
	implements ActivateRulesCommandInternal
{
	/**
	 * Defaults to false, so a command that is read without calling setIsActive asks for
	 * deactivation.
	 */
	private boolean _isActive;
	private String _location;

	/**
	 * Create a new ActivateRulesCommandStub object.
	 */
	public ActivateRulesCommandStub()
	{
		super("activateRules");
	}

	/**
	 * set the private boolean specified the activate or dactivate mode for this rules commandstub
	 * @param status - true represents activate, false represent deactivate
	 */
	public void setIsActive(boolean status)
	{
		this._isActive = status;
	}

	/**
	 * returns true, if this rules command is in activate mode, otherwise false
	 */
	public boolean isActive()
	{
		return this._isActive;
	}

	/**
	 * returns the user selected current location/ruleset
	 */
	public String getLocation()
	{
		// Replaces null with an empty string so writeTo never passes null to writeUTF, which would
		// throw a NullPointerException.
		if (this._location == null) this._location = "";
		return this._location;
	}

	/**
	 * Sets the user selected current location/ruleset
	 */
	public void setLocation(String location)
	{
		this._location =location;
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
		// The boolean comes before the location on the wire, and writeTo keeps the same order.
		setIsActive(input.readBoolean());
		
		try
		{
			// A stream that ends before the location keeps the previous location, which is null on
			// a new object and therefore reads back as "".
			setLocation(input.readUTF());
		}
		catch (EOFException e)
		{
			// The location is optional; a stream without it ends here.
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
		DataOutputStream output = new DataOutputStream(outputStream);
		output.writeBoolean(isActive());
		// The location is always written, even when empty, so streams written here always carry
		// it.
		output.writeUTF(getLocation());
	}
}
