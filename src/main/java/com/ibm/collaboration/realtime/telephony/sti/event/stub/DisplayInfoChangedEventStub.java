/*
 * Adds a display name for the remote side of a call to the data of CallEventStub, for a
 * "displayInfoChanged" event. writeTo appends the name as one modified UTF-8 string after the
 * base-class bytes, and readFrom reads it from the same position.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.DisplayInfoChangedEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An event that signals that the name or address of the remote side of the
 * specified call has changed.
 * 
 * 
 */
public class DisplayInfoChangedEventStub
                            extends CallEventStub
                            implements DisplayInfoChangedEventInternal {

    private String _displayName;
    
    public DisplayInfoChangedEventStub() {
        super("displayInfoChanged");
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }
    
    /**
     * Null becomes the empty string and is stored, so writeTo always has a string to write and
     * readers never see null.
     */
    public String getDisplayName() {
        if (_displayName == null) {
            _displayName = "";
        }
        return _displayName;
    }
    
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        DataOutputStream dataStream = new DataOutputStream(out);
        dataStream.writeUTF(getDisplayName());
    }

    /**
     * The base class must read first, because the name sits after the base-class bytes.
     */
    public void readFrom(InputStream in) throws IOException {
        super.readFrom(in);

        DataInputStream dataStream = new DataInputStream(in);
        setDisplayName(dataStream.readUTF());
    }
}
