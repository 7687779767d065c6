/*
 * Checks HttpRequest parsing of raw request bytes: the request line, the headers, a body sized by
 * Content-Length or chunked encoding, cookies and HTTP/1.1 rules. The request helper feeds the
 * bytes through a ReadStream into an HttpRequest. Its HttpConnection writes any reply into the
 * shared sent buffer. Tests call readRequest first and only then read the parsed fields or the
 * body.
 */
package com.ibm.ws.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

import com.ibm.ws.io.ReadStream;
import com.ibm.ws.io.Stream;

/** A raw HTTP request read from the bytes of its connection. */
public class HttpRequestTest {

    /**
     * Collects the bytes the request writes back to its connection, such as the 100 Continue line
     * checked in protocolRules.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    /**
     * ISO-8859-1 maps each character to exactly one byte. The anonymous Stream passes reads and
     * available straight to that byte array. init must follow stream setup, and start must follow
     * init, before readRequest is called.
     */
    private HttpRequest request(String raw) throws Exception {
        final ByteArrayInputStream in = new ByteArrayInputStream(raw.getBytes("ISO-8859-1"));
        ReadStream stream = new ReadStream();
        stream.init(new Stream() {
            public int read(byte[] buf, int off, int len) {
                return in.read(buf, off, len);
            }

            public int available() {
                return in.available();
            }
        });
        HttpRequest r = new HttpRequest(new HttpConnection("http", "localhost", 8080, sent));
        r.init(stream);
        r.start();
        return r;
    }

    /**
     * Reads the body stream to its end. Try-with-resources closes the stream afterwards.
     */
    private static String body(HttpRequest r) throws Exception {
        try (InputStream in = r.getInputStream()) {
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    @Test
    public void requestLineHeadersAndBodyOfItsLength() throws Exception {
        // Worked case: "post" becomes "POST", and the target splits at '?' into URI and query. The
        // server name comes from the Host header without its ":81", but the port is the
        // connection's 8080. The folded " two" line joins "one" with one space. "NEXT" lies past
        // Content-Length 5, so it is not part of the body.
        HttpRequest r = request("post /app/page.xsp?id=7 HTTP/1.1\r\nHost: example:81\r\nContent-Length: 5\r\nX-Note: one\r\n two\r\n\r\nhelloNEXT");
        assertTrue(r.readRequest());
        assertEquals("POST", r.getMethod());
        assertEquals("/app/page.xsp", r.getURI());
        assertEquals("id=7", r.getQueryString());
        assertEquals("example", r.getServerName());
        assertEquals(8080, r.getServerPort());
        assertEquals("one two", r.getHeader("x-note"));
        // An HTTP/1.1 request without Connection: close keeps the connection alive.
        assertTrue(r.wantsToStayAlive());
        assertEquals("hello", body(r));
    }

    @Test
    public void chunkedBodyIsDecoded() throws Exception {
        // The hex chunk sizes 5 and 6 are read, the ";ext=1" extension is skipped, the 0 chunk
        // ends the body and the X-Trailer line is discarded.
        HttpRequest r = request("PUT /f HTTP/1.1\r\nHost: h\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
                + "5\r\nhello\r\n6;ext=1\r\n world\r\n0\r\nX-Trailer: t\r\n\r\n");
        assertTrue(r.readRequest());
        assertFalse(r.wantsToStayAlive());
        assertEquals("hello world", body(r));
    }

    @Test
    public void cookieIsFoundAfterOneWhoseNameEndsWithIt() throws Exception {
        // "xid=1" comes first and its name ends in "id", so a suffix match would return 1 instead
        // of 7.
        HttpRequest r = request("GET / HTTP/1.1\r\nHost: h\r\nCookie: xid=1; id=7\r\n\r\n");
        assertTrue(r.readRequest());
        assertEquals("7", r.getCookieValue("id"));
    }

    /** An HTTP/1.1 request must name its host; a client that expects it is told to continue. */
    @Test
    public void protocolRules() throws Exception {
        // This HTTP/1.1 request has no Host header, so readRequest returns false.
        assertFalse(request("GET / HTTP/1.1\r\nAccept: */*\r\n\r\n").readRequest());
        assertTrue(request("POST /up HTTP/1.1\r\nHost: h\r\nExpect: 100-continue\r\nContent-Length: 3\r\n\r\n").readRequest());
        // The interim reply is written during readRequest, before any of the body is read.
        assertEquals("HTTP/1.1 100 Continue\r\n\r\n", sent.toString("ISO-8859-1"));
    }
}
