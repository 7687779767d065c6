/*
 * Carries a request id and a string id for a "namedDeviceListSet" event. After the base-class data
 * it serializes them as an int followed by a modified UTF-8 string, in the same order for reading
 * and writing.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListSetEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NamedDeviceListSetEventStub extends STIEventImpl implements NamedDeviceListSetEventInternal {

    private Integer _requestId;
    
    private String _id;

    public NamedDeviceListSetEventStub() {
        super("namedDeviceListSet");
    }

    /**
     * Unlike getId, no default applies here: the method returns null until the id is set or read.
     */
    public Integer getRequestId() {
        return _requestId;
    }

    public void setId(String id) {
        _id = id;
    }

    /**
     * Null becomes the empty string and is stored, so writeTo never passes null to writeUTF.
     */
    public String getId() {
        if (_id == null) {
            _id = "";
        }
        return _id;
    }

    public void setRequestId(Integer requestId) {
        _requestId = requestId;
    }

    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        
        DataInputStream dataIn = new DataInputStream(in);
        setRequestId(new Integer(dataIn.readInt()));
        setId(dataIn.readUTF());
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        
        DataOutputStream dataOut = new DataOutputStream(out);
        // getRequestId has no default, so the request id must be set before writing, or unboxing
        // it throws. The string id falls back to the empty string.
        dataOut.writeInt(getRequestId().intValue());
        dataOut.writeUTF(getId());
    }
}
