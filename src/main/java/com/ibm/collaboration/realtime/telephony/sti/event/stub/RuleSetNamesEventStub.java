/*
 * Carries the names of rule sets for a "ruleSetNames" event. After the base-class data it
 * serializes them as an int count followed by that many modified UTF-8 strings, and readFrom
 * rebuilds an array from the same layout.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.RuleSetNamesEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An event which describes a set of rulesets known to the STI
 *
 */
public class RuleSetNamesEventStub extends STIEventImpl implements RuleSetNamesEventInternal {

    /**
     * setNames stores the caller's array as given, and getNames returns this same array, so
     * changes to it by either side show in the event.
     */
    private String[] _names;
    
    public RuleSetNamesEventStub() {
        super("ruleSetNames");
    }

    public void setNames(String[] names) {
        _names = names;
    }

    /**
     * Creates and keeps an empty array the first time the field is null, so writeTo writes a count
     * of 0.
     */
    public String[] getNames() {
        if (_names == null) {
            _names = new String[0];
        }
        return _names;
    }

    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        
        DataInputStream dataIn = new DataInputStream(in);
        
        int count = dataIn.readInt();
        // writeTo never writes a negative count, so a negative value is reported as an IOException
        // instead of quietly giving an empty list. A count of 0 gives an empty array.
        if (count < 0) {
            throw new IOException("Invalid rule set name count: " + count);
        }
        List names = new ArrayList();
        
        for (int i = 0; i < count; i++) {
            names.add(dataIn.readUTF());
        }
        
        setNames((String[]) names.toArray(new String[names.size()]));
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        
        DataOutputStream dataOut = new DataOutputStream(out);
        // Example: names {"a","b"} write the int 2, then "a" and "b". A null element would make
        // writeUTF throw.
        dataOut.writeInt(getNames().length);

        for (int i = 0; i < getNames().length; i++) {
            dataOut.writeUTF(getNames()[i]);
        }
    }

}
