/*
 * Carries the shared image's width and height under type code 0, sent as four big-endian ints:
 * type, timestamp, width and height.
 */
package com.ibm.collaboration.realtime.appshare.p2p.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  Header event class.
 */
public class HeaderEvent extends BaseEvent
{
    public static final int OBJECT_TYPE         =   TYPE_HEADER;

    // image dimensions
    public int imageWidth, imageHeight;

    {
        setObjectType(OBJECT_TYPE);
    }

    public HeaderEvent()
    {
        super();
    }

    public HeaderEvent(int width, int height)
    {
        super();
        setObjectType(OBJECT_TYPE);
        imageWidth  = width;
        imageHeight = height;
    }

    /**
     * Returns 4, the number of ints written, not the 16 bytes they take.
     */
    public int output(DataOutputStream dataoutputstream)
        throws IOException
    {
        int i = 0;
        dataoutputstream.writeInt(getObjectType());
        i++;
        dataoutputstream.writeInt(getTimestamp());
        i++;
        dataoutputstream.writeInt(imageWidth);
        i++;
        dataoutputstream.writeInt(imageHeight);
        i++;
        dataoutputstream.flush();
        return i;
    }

    /**
     * Reads the timestamp, width and height in the order output wrote them after the type, so the
     * stream must already be past the type int.
     */
    public void input(DataInputStream stream) throws IOException
    {
        setTimestamp(stream.readInt());
        imageWidth  = stream.readInt();
        imageHeight = stream.readInt();
    }
}
