/*
 * Carries the name of a fired rule for a "ruleEvent" event and serializes it after the base-class
 * data as one modified UTF-8 string.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.RuleEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An event which signals that a rule has fired in the rules engine.
 *
 */
public class RuleEventStub extends STIEventImpl implements RuleEventInternal {

    private String _name;
    
    public RuleEventStub() {
        super("ruleEvent");
    }

    public void setName(String name) {
        _name = name;
    }
    
    /**
     * Null becomes the empty string and is stored, so writeTo always has a non-null value for
     * writeUTF.
     */
    public String getName() {
        if (_name == null) {
            _name = "";
        }
        return _name;
    }

    /**
     * The base class reads first so that the name is taken from the bytes after the base-class
     * data, as writeTo placed it.
     */
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        
        DataInputStream dataIn = new DataInputStream(in);
        setName(dataIn.readUTF());
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        
        DataOutputStream dataOut = new DataOutputStream(out);
        dataOut.writeUTF(getName());
    }

}
