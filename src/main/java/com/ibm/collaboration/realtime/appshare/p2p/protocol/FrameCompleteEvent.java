/*
 * Carries only a timestamp under type code 5 and marks a frame's end on the stream.
 */
package com.ibm.collaboration.realtime.appshare.p2p.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FrameCompleteEvent extends BaseEvent {

    public static final int OBJECT_TYPE         =   TYPE_FRAME_COMPLETE;

    {
        setObjectType(OBJECT_TYPE);
    }

    public FrameCompleteEvent()
    {
        super();
    }

    public void input(DataInputStream stream)
        throws IOException
    {
        int stamp = stream.readInt();
        setTimestamp(stamp);
    }

    /**
     * Writes the type and timestamp as two ints and returns 2; input reads only the timestamp
     * back.
     */
    public int output(DataOutputStream dataoutputstream)
        throws IOException
    {
        int i = 0;
        dataoutputstream.writeInt(getObjectType());
        i++;
        dataoutputstream.writeInt(getTimestamp());
        i++;
        dataoutputstream.flush();
        return i;
    }
}
