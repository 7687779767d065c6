/*
 * Streams a default target as an id and a type under the type string "setDefaultDevice". The
 * getters supply defaults on first read: an unset id becomes empty, and an unset type is derived
 * from the id's case and then cached, so a later setTargetId does not change it. readFrom treats
 * the type as optional, while writeTo writes both, sending the derived type when none was set.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetDefaultTargetCommandInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets the default target of the user.
 */
public class SetDefaultTargetCommandStub extends CommCommandStub implements SetDefaultTargetCommandInternal {

    // Writable fields
    private String _id;
    private String _type;

    public SetDefaultTargetCommandStub() {
        super("setDefaultDevice");
    }

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.SetDefaultTargetCommand#setTargetId(java.lang.String)
     */
    public void setTargetId(String id) {
        _id = id;
    }
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.SetDefaultTargetCommand#getTargetId()
     */
    public String getTargetId() {
        if (_id == null) {
            _id = "";
        }
        return _id;
    }
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.SetDefaultTargetCommand#setTargetType(java.lang.String)
     */
    public void setTargetType(String type) {
        _type = type;
    }
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.SetDefaultTargetCommand#getTargetType()
     */
    public String getTargetType() {
        // For example, "desk" equals its lowercase form and becomes NAMED_DEVICE_LIST, while
        // "Desk" becomes SINGLE_DEVICE; an id with no letters counts as lowercase.
        if (_type == null) {
            // an all-lowercase id is taken as a named device list
            if (getTargetId().toLowerCase().equals(getTargetId()))
                _type = "NAMED_DEVICE_LIST";
            else
                _type = "SINGLE_DEVICE";
        }
        return _type;
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.sti.command.stub.CommCommandStub#readFrom(java.io.InputStream)
     */
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        DataInputStream din = new DataInputStream(in);
        setTargetId(din.readUTF());
        // If the stream ends after the id, the EOFException leaves _type null, so getTargetType
        // derives it.
        try {
            setTargetType(din.readUTF());
        } catch (EOFException e) {
            // the target type is optional in the stream
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.sti.command.stub.CommCommandStub#writeTo(java.io.OutputStream)
     */
    public void   writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        DataOutputStream dout = new DataOutputStream(out);
        // The getters are used so that null fields are replaced by their defaults before writeUTF
        // sees them.
        dout.writeUTF(getTargetId());
        dout.writeUTF(getTargetType());
    }
}
