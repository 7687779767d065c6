/*
 * Declares the response view that the runtime writes through for the server's HTTP task, with the
 * members of the servlet response under the same names and signatures and nothing beyond them.
 */
package com.ibm.designer.runtime.domino.bootstrap.adapter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;

/**
 * A response of the server's HTTP task as the runtime sees it: the servlet response members.
 */
public interface HttpServletResponseAdapter {

    void addCookie(Cookie cookie);

    void addDateHeader(String name, long date);

    void addHeader(String name, String value);

    void addIntHeader(String name, int value);

    boolean containsHeader(String name);

    /**
     * Both the URL and Url spellings are declared, here and for encodeURL, as in the servlet
     * response, where the Url forms are deprecated.
     */
    String encodeRedirectURL(String url);

    String encodeRedirectUrl(String url);

    String encodeURL(String url);

    String encodeUrl(String url);

    void flushBuffer() throws IOException;

    int getBufferSize();

    String getCharacterEncoding();

    String getContentType();

    Locale getLocale();

    ServletOutputStream getOutputStream() throws IOException;

    PrintWriter getWriter() throws IOException;

    boolean isCommitted();

    void reset();

    void resetBuffer();

    void sendError(int sc) throws IOException;

    void sendError(int sc, String msg) throws IOException;

    void sendRedirect(String location) throws IOException;

    void setBufferSize(int size);

    void setCharacterEncoding(String charset);

    void setContentLength(int len);

    void setContentType(String type);

    void setDateHeader(String name, long date);

    void setHeader(String name, String value);

    void setIntHeader(String name, int value);

    void setLocale(Locale locale);

    void setStatus(int sc);

    /**
     * The overload with a message is also deprecated in the servlet response.
     */
    void setStatus(int sc, String msg);
}
