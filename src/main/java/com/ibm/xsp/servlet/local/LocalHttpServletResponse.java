/*
 * Captures a servlet response in memory: bytes from getOutputStream and text from getWriter both
 * land in one byte buffer, which getContent flushes and copies out. Status, headers (kept under
 * lower-cased names, each with a list of values), cookies and a redirect target are only recorded
 * in fields, for the caller to read once the request has run. sendError, sendRedirect and
 * flushBuffer set the committed flag, after which resetBuffer and reset throw
 * IllegalStateException. The writer keeps whatever encoding was in force at the first getWriter
 * call.
 */
package com.ibm.xsp.servlet.local;

import com.ibm.xsp.controller.FacesResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * The response of a request emulated in-process: the page is written to memory, where the caller
 * reads it back (getContent), with the status, headers and cookies that were set.
 */
public class LocalHttpServletResponse implements HttpServletResponse {

    private final LocalServletContext _servletContext;
    /**
     * getBufferSize reports the same 8192, and setBufferSize never changes it.
     */
    private final LocalServletOutputStream _out = new LocalServletOutputStream(8192);
    /**
     * Made lazily by getWriter and null until then, which is why getContent, flushBuffer and
     * resetBuffer check it before flushing.
     */
    private PrintWriter _writer;
    private String _contentType;
    /**
     * getWriter uses this default unless setCharacterEncoding, or a content type with a charset
     * parameter, changes it first.
     */
    private String _encoding = "UTF-8";
    private Locale _locale = Locale.getDefault();
    private int _status = SC_OK;
    private String _statusMessage;
    private String _redirect;
    private final Map<String, List<String>> _headers = new HashMap<String, List<String>>();
    private final List<Cookie> _cookies = new ArrayList<Cookie>();
    /**
     * Set by sendError, sendRedirect and flushBuffer, and never cleared, not even by reset.
     */
    private boolean _committed;

    public LocalHttpServletResponse(LocalServletContext servletContext, Object response) {
        _servletContext = servletContext;
        // Any other object, null included, leaves the content type null until setContentType is
        // called.
        if (response instanceof FacesResponse) {
            _contentType = ((FacesResponse) response).getContentType();
        }
    }

    public LocalServletContext getServletContext() {
        return _servletContext;
    }

    /** The bytes written so far. */
    public byte[] getContent() {
        // The writer's encoder holds characters not yet turned into bytes. Without this flush, the
        // last text written through getWriter would be missing from the copy.
        if (_writer != null) {
            _writer.flush();
        }
        return _out.getByteArrayOutputStream().toByteArray();
    }

    public int getStatus() {
        return _status;
    }

    public String getRedirect() {
        return _redirect;
    }

    public String getHeader(String name) {
        // Matching ignores case because every key is stored lower-cased. When a header has several
        // values, the first one added is returned.
        List<String> l = _headers.get(name.toLowerCase());
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    public List<Cookie> getCookies() {
        return _cookies;
    }

    public void addCookie(Cookie cookie) {
        _cookies.add(cookie);
    }

    public boolean containsHeader(String name) {
        return _headers.containsKey(name.toLowerCase());
    }

    public String encodeURL(String url) {
        return url;
    }

    public String encodeRedirectURL(String url) {
        return url;
    }

    public String encodeUrl(String url) {
        return url;
    }

    public String encodeRedirectUrl(String url) {
        return url;
    }

    public void sendError(int sc, String msg) throws IOException {
        _status = sc;
        _statusMessage = msg;
        _committed = true;
    }

    public void sendError(int sc) throws IOException {
        sendError(sc, null);
    }

    public String getStatusMessage() {
        return _statusMessage;
    }

    public void sendRedirect(String location) throws IOException {
        _status = SC_MOVED_TEMPORARILY;
        _redirect = location;
        // This goes through setHeader, so an earlier Location value is replaced rather than
        // joined.
        setHeader("Location", location);
        _committed = true;
    }

    public void setDateHeader(String name, long date) {
        // The raw milliseconds are stored as decimal text: 1000 becomes "1000", not a formatted
        // date.
        setHeader(name, Long.toString(date));
    }

    public void addDateHeader(String name, long date) {
        addHeader(name, Long.toString(date));
    }

    public void setHeader(String name, String value) {
        _headers.remove(name.toLowerCase());
        addHeader(name, value);
    }

    public void addHeader(String name, String value) {
        // Example: addHeader("X-A","1") then addHeader("x-a","2") leaves ["1","2"] under "x-a",
        // and getHeader("X-A") returns "1".
        String key = name.toLowerCase();
        List<String> l = _headers.get(key);
        if (l == null) {
            l = new ArrayList<String>();
            _headers.put(key, l);
        }
        l.add(value);
    }

    public void setIntHeader(String name, int value) {
        setHeader(name, Integer.toString(value));
    }

    public void addIntHeader(String name, int value) {
        addHeader(name, Integer.toString(value));
    }

    public void setStatus(int sc) {
        _status = sc;
    }

    public void setStatus(int sc, String sm) {
        _status = sc;
        _statusMessage = sm;
    }

    public String getCharacterEncoding() {
        return _encoding;
    }

    public String getContentType() {
        return _contentType;
    }

    public ServletOutputStream getOutputStream() throws IOException {
        return _out;
    }

    public PrintWriter getWriter() throws UnsupportedEncodingException {
        if (_writer == null) {
            // The encoding is fixed here. Setting a charset later changes getCharacterEncoding but
            // not this writer, and an unknown name throws UnsupportedEncodingException.
            _writer = new PrintWriter(new OutputStreamWriter(_out, _encoding));
        }
        return _writer;
    }

    public void setCharacterEncoding(String charset) {
        _encoding = charset;
    }

    public void setContentLength(int len) {
        setIntHeader("Content-Length", len);
    }

    public void setContentType(String type) {
        _contentType = type;
        // Example: "text/html; charset=ISO-8859-1" finds "charset=" at 11, and the text from index
        // 19 on, trimmed, becomes the encoding. A null type, or one without the parameter, keeps
        // the current encoding.
        int p = type != null ? type.indexOf("charset=") : -1;
        if (p >= 0) {
            _encoding = type.substring(p + 8).trim();
        }
    }

    public void setBufferSize(int size) {
    }

    public int getBufferSize() {
        return 8192;
    }

    public void flushBuffer() throws IOException {
        if (_writer != null) {
            _writer.flush();
        }
        _committed = true;
    }

    public void resetBuffer() {
        // Because reset calls this first, reset on a committed response also throws and leaves
        // headers and status as they were.
        if (_committed) {
            throw new IllegalStateException();
        }
        // Flushing first pushes the writer's pending text into the buffer so the reset below
        // discards it too. Otherwise that text would appear after the reset.
        if (_writer != null) {
            _writer.flush();
        }
        ByteArrayOutputStream b = _out.getByteArrayOutputStream();
        b.reset();
    }

    public boolean isCommitted() {
        return _committed;
    }

    public void reset() {
        // Only the body, headers and status are cleared; cookies, status message, redirect target,
        // content type and encoding stay.
        resetBuffer();
        _headers.clear();
        _status = SC_OK;
    }

    public void setLocale(Locale loc) {
        _locale = loc;
    }

    public Locale getLocale() {
        return _locale;
    }
}
