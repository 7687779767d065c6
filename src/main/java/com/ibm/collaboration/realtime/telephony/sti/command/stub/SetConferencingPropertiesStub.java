/*
 * Streams a service id and a string property map: after the base fields, the id as UTF, an int
 * pair count, then each key and value as UTF. The getters create defaults on first use, an empty
 * id and an empty Properties, so writeTo still works when nothing was set. readFrom adds the pairs
 * into whatever map getProperties returns.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetConferencingPropertiesInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Sets conferencing properties.
 */
public class SetConferencingPropertiesStub extends CommCommandStub implements SetConferencingPropertiesInternal {

    private String _serviceId;
    private Properties _properties;

    public SetConferencingPropertiesStub() {
        super("setConferencingProperties");
    }

    // Writable fields

    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.SetConferencingPropertiesCommand#setProperties(java.util.Properties)
     */
    public void setProperties(Properties properties) {
        _properties = properties;
    }
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.SetConferencingPropertiesCommand#getProperties()
     */
    public Properties getProperties() {
        // Creating the map lazily lets readFrom and writeTo call getProperties without a null
        // check.
        if (_properties == null) {
            _properties = new Properties();
        }
        return _properties;
    }
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.SetConferencingPropertiesCommand#setServiceId(java.lang.String)
     */
    public void setServiceId(String serviceId) {
        _serviceId = serviceId;
    }
    /**
     * @see com.ibm.collaboration.realtime.telephony.sti.command.SetConferencingPropertiesCommand#getServiceId()
     */
    public String getServiceId() {
        // An unset id becomes the empty string, which writeUTF can stream where null would fail.
        if (_serviceId == null) {
            _serviceId = "";
        }
        return _serviceId;
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.sti.command.stub.CommCommandStub#readFrom(java.io.InputStream)
     */
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);
        DataInputStream din = new DataInputStream(in);
        setServiceId(din.readUTF());
        int cnt = din.readInt();
        for (int i = 0; i < cnt; i++) {
            // Java evaluates arguments left to right, so each key is read before its value; a
            // repeated key keeps the later value, and entries already in the map are kept.
            getProperties().put(din.readUTF(), din.readUTF());
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.sti.command.stub.CommCommandStub#writeTo(java.io.OutputStream)
     */
    public void   writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        DataOutputStream dout = new DataOutputStream(out);
        dout.writeUTF(getServiceId());
        // The count is the map's size, which matches the number of key and value pairs written
        // below; the keys must be Strings for the cast.
        dout.writeInt(getProperties().size());
        for (Iterator it = getProperties().keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            dout.writeUTF(key);
            dout.writeUTF(getProperties().getProperty(key));
        }
    }

}
