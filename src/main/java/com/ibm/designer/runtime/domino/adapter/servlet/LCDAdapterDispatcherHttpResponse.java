package com.ibm.designer.runtime.domino.adapter.servlet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response that an included servlet of a module writes to: its body goes to the response,
 * while the status, headers and cookies it sets are ignored, as an include may not change them.
 */
public class LCDAdapterDispatcherHttpResponse extends HttpServletResponseWrapper {

    /**
     * False for a forward, where every call passes through.
     */
    private final boolean include;

    public LCDAdapterDispatcherHttpResponse(HttpServletResponse response, boolean include) {
        super(response);
        this.include = include;
    }

    @Override
    public void addCookie(Cookie cookie) {
        if (!include) {
            super.addCookie(cookie);
        }
    }

    @Override
    public void setHeader(String name, String value) {
        if (!include) {
            super.setHeader(name, value);
        }
    }

    @Override
    public void addHeader(String name, String value) {
        if (!include) {
            super.addHeader(name, value);
        }
    }

    @Override
    public void setStatus(int sc) {
        if (!include) {
            super.setStatus(sc);
        }
    }

    @Override
    public void setContentType(String type) {
        // An included servlet also leaves the content type as the including one set it.
        if (!include) {
            super.setContentType(type);
        }
    }
}
