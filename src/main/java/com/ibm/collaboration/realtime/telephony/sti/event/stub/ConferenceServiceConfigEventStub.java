/*
 * Carries a conference service id and a set of string configuration properties for a
 * "conferenceServiceConfig" event, and serializes them. After the base-class bytes, the layout is
 * the service id, then an int count, then that many key and value strings. Both getters create
 * empty defaults on first use, so a freshly built instance can be written without setting
 * anything.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceServiceConfigEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

public class ConferenceServiceConfigEventStub extends STIEventImpl implements ConferenceServiceConfigEventInternal {

    private String _serviceId;

    private Properties _config;

    public ConferenceServiceConfigEventStub() {
        super("conferenceServiceConfig");
    }

    public String getServiceId() {
        // A null id is replaced by the empty string and stored, which keeps writeUTF from
        // receiving null.
        if (_serviceId == null) {
            _serviceId = "";
        }
        return _serviceId;
    }

    public void setServiceId(String serviceId) {
        _serviceId = serviceId;
    }

    public Properties getConfig() {
        if (_config == null) {
            _config = new Properties();
        }
        return _config;
    }

    public void setConfig(Properties config) {
        _config = config;
    }

    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);

        DataInputStream dataIn = new DataInputStream(in);
        setServiceId(dataIn.readUTF());
        // Entries are put into the existing config from getConfig, so keys already present are
        // kept or overwritten rather than cleared. A count of zero or less reads no entries.
        int numPropEntries = dataIn.readInt();
        for (int i = 0; i < numPropEntries; i++) {
            getConfig().put(dataIn.readUTF(), dataIn.readUTF());
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        DataOutputStream dataOut = new DataOutputStream(out);
        dataOut.writeUTF(getServiceId());

        // The count must equal the number of pairs written below, so both passes skip the same
        // keys: those for which getProperty returns null, such as a non-String value. Example with
        // no defaults: {a="1", b=Integer 2} gives count 1 and writes only "a" and "1".
        int numPropEntries = 0;
        for (Iterator iter = getConfig().keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            if (getConfig().getProperty(key) != null) {
                numPropEntries++;
            }
        }
        dataOut.writeInt(numPropEntries);

        for (Iterator iter = getConfig().keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            String value = getConfig().getProperty(key);
            if (value != null) {
                dataOut.writeUTF(key);
                dataOut.writeUTF(value);
            }
        }
    }

}
