/*
 * Stand-in for the web container's HTTP response (com.ibm.ws.http): its status and headers, the
 * status line and headers written before the body (chunked when the length is not known), and the
 * interim 100 Continue answer, all through its ResponseStream to the connection.
 */
package com.ibm.ws.http;

import com.ibm.ws.io.WriteStream;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpResponse {

    boolean headersWritten;
    private final ResponseStream stream = new ResponseStream();
    private int status = 200;
    private String message = "OK";
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public HttpResponse(WriteStream out) {
        stream.init(this, out);
        stream.start();
    }

    public ResponseStream getResponseStream() {
        return stream;
    }

    public void setStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Writes the status line and headers; true when the body follows in chunks. */
    boolean writeHeaders(WriteStream out, int contentLength) throws IOException {
        StringBuilder b = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(message).append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            b.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        boolean chunked = contentLength < 0;
        b.append(chunked ? "Transfer-Encoding: chunked" : "Content-Length: " + contentLength).append("\r\n\r\n");
        out.write(b.toString().getBytes("ISO-8859-1"));
        headersWritten = true;
        return chunked;
    }

    public void sendContinue() throws IOException {
        stream.sendContinue();
    }
}
