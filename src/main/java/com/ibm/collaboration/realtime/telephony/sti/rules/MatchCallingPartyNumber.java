package com.ibm.collaboration.realtime.telephony.sti.rules;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Rule condition on the calling party number. <br>
 * <p>
 * 
 * Contains the following attributes:<br>
 * <ol>
 * <li>calling party number
 * </ol>
 */
public class MatchCallingPartyNumber extends ConditionImpl
{
    public static final String TYPE="matchCallingPartyNumber";
    private String _number;

    public
    MatchCallingPartyNumber()
    {
        super(TYPE);
    }

    public 
    MatchCallingPartyNumber(String number)
    {
        // Delegating to the no-arg constructor passes TYPE to the superclass.
        this();  // ensures our type is included in the constructed object
        setNumber(number);
    }

    public void 
    setNumber(String number) 
    {
        this._number = number;
    }

    public String 
    getNumber() 
    {
        return this._number;
    }

    public void
    readFrom(InputStream inStream)
      throws IOException
    {
        // The superclass fields are read first, matching the order writeTo uses.
        super.readFrom(inStream);
        DataInputStream dataIn = new DataInputStream(inStream);
        setNumber(dataIn.readUTF());
    }

    public void 
    writeTo(OutputStream outStream)
      throws IOException
    {
        super.writeTo(outStream);
        DataOutputStream dataOut = new DataOutputStream(outStream);
        // writeUTF needs a non-null number of at most 65535 encoded bytes; otherwise it throws and
        // the stream may be left partly written.
        dataOut.writeUTF(getNumber());
    }
    
    public String toString() {
        // Gives the type and number joined by a comma, such as "matchCallingPartyNumber,5551234".
        return getType()+","+getNumber();
    }
}
