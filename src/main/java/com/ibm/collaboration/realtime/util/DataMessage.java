package com.ibm.collaboration.realtime.util;

/**
 * A plain holder with public fields; nothing checks that they agree with msgType.
 */
public class DataMessage {


    /**  The message type. This indicates the type of payload that is carried.*/
    public String msgType;

    /** The message subtype.  This indicates the specific type of data waiting / expected.*/
    public String msgSubtype;

    /**  The raw data should transfered via a FILE message type.*/
    public String filename;

    /** The data to be sent.  This only relevant if the message type is Array*/
    public byte[] bytes;
}
