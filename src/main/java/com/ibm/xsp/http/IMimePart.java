package com.ibm.xsp.http;

/**
 * One part of a MIME value.
 */
public interface IMimePart {

    /**
     * Names this part among the parts of its value.
     */
    String getID();

    long getLength();

    String getContentType();
}
