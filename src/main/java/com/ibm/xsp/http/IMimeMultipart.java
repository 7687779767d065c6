package com.ibm.xsp.http;

/**
 * A rich-text value held as MIME parts, readable as HTML.
 */
public interface IMimeMultipart {

    /**
     * The whole value as one HTML string.
     */
    String getHTML();

    long getContentLength();

    boolean isHTMLConverted();
}
