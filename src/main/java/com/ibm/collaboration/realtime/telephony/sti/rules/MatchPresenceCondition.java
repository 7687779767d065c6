/*
 * Condition carrying one presence status number after its type string, read and written as a
 * four-byte int. Its toString gives the type,status text that
 * ConditionFactory.createConditionFromString parses back, so the text form round-trips.
 */
package com.ibm.collaboration.realtime.telephony.sti.rules;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MatchPresenceCondition
extends ConditionImpl
{

    public static final String TYPE = "matchPresence";

    /**
     * Status codes are plain int values; setStatus stores whatever int it is given without
     * checking it against this set.
     */
    public static final int STATUS_OFFLINE      = 0x00;
    public static final int STATUS_AVAILABLE    = 0x20;
    public static final int STATUS_AWAY         = 0x60;
    public static final int STATUS_NOT_USING    = 0x40;
    public static final int STATUS_IN_A_MEETING = 0x08;
    public static final int STATUS_DND          = 0x80;
    public static final int STATUS_MOBILE       = 0x200;


    private int _status;

    public MatchPresenceCondition()
    {
        super(TYPE);
    }

    public MatchPresenceCondition(int status)
    {
        this();
        setStatus(status);
    }

    public void setStatus(int status)
    {
        _status = status;
    }

    public int getStatus()
    {
        return _status;
    }

    public void readFrom(InputStream is)
    throws IOException
    {
        super.readFrom(is);
        DataInputStream dis = new DataInputStream(is);
        setStatus(dis.readInt());
    }

    public void writeTo(OutputStream os)
    throws IOException
    {
        super.writeTo(os);
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(getStatus());
    }

    public String toString() {
        return getType() + "," + getStatus();
    }
}
