/*
 * Declares the request view that the runtime receives from the server's HTTP task: the members of
 * the servlet request under the same names and signatures, plus a conversation id and a settable
 * principal.
 */
package com.ibm.designer.runtime.domino.bootstrap.adapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;

/**
 * A request of the server's HTTP task as the runtime sees it: the servlet request members, plus the
 * conversation id and the principal the task has authenticated.
 */
public interface HttpServletRequestAdapter {

    /**
     * Not a servlet request member, like setUserPrincipal below.
     */
    String getConversationId();

    String getAuthType();

    String getCharacterEncoding();

    void setCharacterEncoding(String env) throws UnsupportedEncodingException;

    int getContentLength();

    String getContentType();

    Cookie[] getCookies();

    long getDateHeader(String name);

    String getHeader(String name);

    /**
     * Raw Enumeration and Map types, matching the servlet request's own signatures.
     */
    Enumeration getHeaderNames();

    Enumeration getHeaders(String name);

    int getIntHeader(String name);

    ServletInputStream getInputStream() throws IOException;

    BufferedReader getReader() throws IOException;

    String getLocalAddr();

    String getLocalName();

    int getLocalPort();

    Locale getLocale();

    Enumeration getLocales();

    String getMethod();

    String getParameter(String name);

    Map getParameterMap();

    Enumeration getParameterNames();

    String[] getParameterValues(String name);

    String getPathTranslated();

    String getProtocol();

    String getQueryString();

    String getRemoteAddr();

    String getRemoteHost();

    int getRemotePort();

    String getRemoteUser();

    String getRequestURI();

    StringBuffer getRequestURL();

    String getRequestedSessionId();

    String getScheme();

    String getServerName();

    int getServerPort();

    Principal getUserPrincipal();

    /**
     * Pairs with getUserPrincipal; the servlet request has no such setter.
     */
    void setUserPrincipal(Principal principal);

    boolean isRequestedSessionIdFromCookie();

    /**
     * Both this and the next spelling are declared, as in the servlet request, whose lower-case
     * Url form is the deprecated one.
     */
    boolean isRequestedSessionIdFromURL();

    boolean isRequestedSessionIdFromUrl();

    boolean isRequestedSessionIdValid();

    boolean isSecure();

    boolean isUserInRole(String role);
}
