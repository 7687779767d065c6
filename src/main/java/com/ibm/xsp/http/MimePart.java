package com.ibm.xsp.http;

/**
 * Holds a MIME part's content ID, length and content type; the public constructor leaves them
 * null, zero and null.
 */
public class MimePart implements IMimePart {
	private String mimeCID;
	private long mimeLength;
	private String mimeContentType;

	public MimePart() {
	}

	public String getID() {
	    return mimeCID;
	}
    
	public long getLength() {
	    return mimeLength;
	}

	public String getContentType() {
	    return mimeContentType;
	}
}
