/*
 * Carries the pointer position and, optionally, a cursor image under type code 3. On the stream it
 * is type, timestamp, x, y and a length int, followed by that many cursor bytes. A length of -1
 * means there is no cursor image.
 */
package com.ibm.collaboration.realtime.appshare.p2p.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class MouseUpdateEvent extends BaseEvent
{

    public static final int OBJECT_TYPE = TYPE_MOUSE;

    // mouse fields
    public byte [] cursorData = null;
    public int xPos, yPos, cursorWidth, cursorHeight;

    {
        setObjectType(OBJECT_TYPE);
    }

    public MouseUpdateEvent()
    {
    }

    public MouseUpdateEvent(byte [] image, int x, int y)
    {
        setObjectType(OBJECT_TYPE);
        cursorData = image;
        xPos = x;
        yPos = y;
    }

    public MouseUpdateEvent(int x, int y)
    {
        setObjectType(OBJECT_TYPE);
        xPos = x;
        yPos = y;
    }

    public void input(DataInputStream stream)
        throws IOException
    {
        int stamp = stream.readInt();
        setTimestamp(stamp);

        xPos = stream.readInt();
        yPos = stream.readInt();

        // A size of zero or less leaves cursorData unchanged, which is null for a fresh event, so
        // an empty cursor array written by output reads back as null.
        int datasize = stream.readInt();
        if (datasize > 0) {
            cursorData = readData(stream, datasize);
        }
    }

    private static byte[] readData(DataInputStream stream, int length)
        throws IOException
    {
        // Reads in chunks of at most 8192 bytes into a growing buffer. Input calls this only with
        // a positive length, and an early end of stream throws EOFException.
        byte [] buf = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = length;
        while (remaining > 0) {
            int n = stream.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Returns 5 without a cursor image, or 5 plus the cursor byte count with one; for example, a
     * 1024-byte cursor gives 1029. The count mixes ints and bytes.
     */
    public int output(DataOutputStream stream)
        throws IOException
    {
        int size = 0;
        stream.writeInt(getObjectType());
        size++;
        stream.writeInt(getTimestamp());
        size++;

        stream.writeInt(xPos);
        size++;
        stream.writeInt(yPos);
        size++;

        if (cursorData != null)
        {
            stream.writeInt(cursorData.length);
            size++;
            stream.write(cursorData);
            size += cursorData.length;
        }
        else
        {
            stream.writeInt(-1);
            size++;
        }

        stream.flush();
        return (size);
    }
}
