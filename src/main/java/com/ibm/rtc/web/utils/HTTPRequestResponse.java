package com.ibm.rtc.web.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * The result of an HTTP request made through HTTPUtils: the HTTP status, the server's own status
 * code and message headers, and the body (status 200 only).
 */
public class HTTPRequestResponse {

	public int mStatusCodeVal;
	public String mStatusCode;
	public String mStatusMessage;
	public InputStream mIS;

	/** The body read as text in the encoding (the platform's for null); null when there is none. */
	public String readStreamToString(String encoding) {
		// No body, as for a status other than 200, gives null.
		if (mIS == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			// The stream is read to its end and left open; closing it is the caller's part.
			for (int n; (n = mIS.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			// A read failure drops the bytes already read and gives null, the same as no body.
			return null;
		}
		// An unknown or malformed encoding name makes Charset.forName throw.
		return new String(out.toByteArray(), encoding == null ? Charset.defaultCharset() : Charset.forName(encoding));
	}
}
