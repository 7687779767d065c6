/*
 * Carries the id of the request for which a device list was set, for a "deviceListSet" event, and
 * serializes it after the base-class data as one 4-byte int.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListSetEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An event which signals that a device list has been set for the given request.
 */
public class DeviceListSetEventStub extends STIEventImpl implements DeviceListSetEventInternal{

    private Integer _requestId;
    
    public DeviceListSetEventStub() {
        super("deviceListSet");
    }

    public void setRequestId(Integer requestId) {
        _requestId = requestId;
    }

    /**
     * A missing id is replaced by 0 and stored, so writeTo can unbox it without a null check and
     * an unset id goes out as 0.
     */
    public Integer getRequestId() {
        if (_requestId == null) {
            _requestId = new Integer(0);
        }
        return _requestId;
    }
    
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        
        DataInputStream dataIn = new DataInputStream(in);
        // The int read is boxed again, so after readFrom the id is never null.
        setRequestId(new Integer(dataIn.readInt()));
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        
        DataOutputStream dataOut = new DataOutputStream(out);
        dataOut.writeInt(getRequestId().intValue());
    }

}
