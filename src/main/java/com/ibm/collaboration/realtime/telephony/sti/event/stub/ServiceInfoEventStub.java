/*
 * Carries a service address for a "serviceInfo" event and serializes it after the base-class data
 * as one modified UTF-8 string.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ServiceInfoEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServiceInfoEventStub extends STIEventImpl implements ServiceInfoEventInternal {

    private String _serviceAddress;

    public ServiceInfoEventStub() {
        super("serviceInfo");
    }

    public String getServiceAddress() {
        return _serviceAddress;
    }

    public void setServiceAddress (String address) {
        _serviceAddress = address;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        DataOutputStream dataStream = new DataOutputStream(out);
        // Written straight from the field with no default, so the address must be set before
        // writing.
        dataStream.writeUTF(_serviceAddress);
    }

    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);

        DataInputStream dataStream = new DataInputStream(in);
        setServiceAddress(dataStream.readUTF());
    }
}
