/*
 * Base condition that holds only a type string and reads or writes it as a UTF string; the
 * concrete conditions extend it and put their own fields after the type.
 */
package com.ibm.collaboration.realtime.telephony.sti.rules;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConditionImpl
implements Condition
{

    private String _type;

    public ConditionImpl()
    {
        super();
    }

    protected ConditionImpl(String type)
    {
        _type = type;
    }


    public String getType()
    {
        return _type;
    }

    public void readFrom(InputStream is)
    throws IOException
    {
        DataInputStream dis = new DataInputStream(is);
        try {
            is.mark(50);
            _type = dis.readUTF();
            // An empty or unreadable type is treated as a presence condition
            if (_type.length()==0) {
                // A record starting with two zero bytes reads as an empty type, so the stream is
                // rewound. A presence record holding only an int status below 65536 is then read
                // from its first byte by MatchPresenceCondition.
                _type = MatchPresenceCondition.TYPE;
                is.reset();
            }
            else {
               is.reset();
               dis.readUTF();
            }
        } catch (IOException ioe) {
            _type = MatchPresenceCondition.TYPE;
            is.reset();
        }
    }

    public void writeTo(OutputStream os)
    throws IOException
    {
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeUTF(getType());
    }

}
