/*
 * Defines the shared shape of these protocol events: an int type code that stays -1 until a
 * subclass sets it, an int timestamp, and paired stream output and input methods.
 */
package com.ibm.collaboration.realtime.appshare.p2p.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class BaseEvent {

    public static final int TYPE_HEADER                 =  0;

    public static final int TYPE_IMAGE_KEY              =  1;
    public static final int TYPE_IMAGE_CHANGE           =  2;

    public static final int TYPE_MOUSE                  =  3;
    public static final int TYPE_CONTROL                =  4;
    public static final int TYPE_FRAME_COMPLETE         =  5;

    protected int timeStamp;
    protected int objectType = -1;

    public int getTimestamp() {
        return timeStamp;
    }

    public void setTimestamp(int stamp) {
        timeStamp = stamp;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int type) {
        objectType = type;
    }

    /**
     * Subclasses write the type code before the timestamp, but their input starts at the
     * timestamp, so the type int must already have been read. The method returns a count of items
     * written, not bytes.
     */
    public abstract int output(DataOutputStream stream)
        throws IOException;

    public abstract void input(DataInputStream stream)
        throws IOException;
}
