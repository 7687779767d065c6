/*
 * Carries a block of image bytes as either a key image (type 1) with an x/y position or an image
 * change (type 2) without one. The object type decides whether the position ints are written and
 * read, and the data is framed by an int length.
 */
package com.ibm.collaboration.realtime.appshare.p2p.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Image update event class.
 */
public class ImageUpdateEvent extends BaseEvent {

    public byte [] data;
    public int xPos, yPos;

    /**
     * Leaves the type at -1, so setObjectType must be called before input; otherwise a key image's
     * x int is read as the data length.
     */
    public ImageUpdateEvent() {
    }

    public ImageUpdateEvent(byte [] image) {
        setObjectType(TYPE_IMAGE_CHANGE);
        data = image;
    }

    public ImageUpdateEvent(byte [] image, int x, int y) {
        setObjectType(TYPE_IMAGE_KEY);
        xPos = x;
        yPos = y;
        data = image;
    }

    public void input(DataInputStream stream)
        throws IOException
    {
        int stamp = stream.readInt();
        setTimestamp(stamp);

        if (getObjectType() == TYPE_IMAGE_KEY) {
            xPos = stream.readInt();
            yPos = stream.readInt();
        }

        data = readData(stream, stream.readInt());
    }

    private static byte[] readData(DataInputStream stream, int length)
        throws IOException
    {
        if (length < 0) {
            throw new IOException("Invalid data length: " + length);
        }
        // The buffer grows only as bytes arrive, at most 8192 per read, so a large declared length
        // costs memory only for bytes that exist. For example, 20000 takes at least three reads of
        // 8192, 8192 and 3616. A length of zero yields an empty array, and an early end of stream
        // throws EOFException.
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

    public int output(DataOutputStream stream)
        throws IOException
    {
        int size = 0;
        stream.writeInt(getObjectType());
        size++;
        stream.writeInt(getTimestamp());
        size++;

        if (getObjectType() == TYPE_IMAGE_KEY) {
            stream.writeInt(xPos);
            stream.writeInt(yPos);
            size += 2;
        }

        stream.writeInt(data.length);
        size++;
        stream.write(data, 0, data.length);
        size += data.length;

        stream.flush();
        return (size);
    }
}
