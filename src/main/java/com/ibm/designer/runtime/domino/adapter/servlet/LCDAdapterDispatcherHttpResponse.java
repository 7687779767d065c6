/*
 * Wraps a response so that, when it is made for an include, every call that would change the
 * status, headers, cookies, content type or length is dropped. The body still passes through
 * untouched. When made with include false, every call goes straight to the wrapped response.
 */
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
     * Fixed at construction; each override checks it before passing the call on.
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

    /**
     * The two-argument setStatus is deprecated in the servlet API but is still routed through the
     * same rule.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setStatus(int sc, String sm) {
        if (!include) {
            super.setStatus(sc, sm);
        }
    }

    @Override
    public void setDateHeader(String name, long date) {
        if (!include) {
            super.setDateHeader(name, date);
        }
    }

    @Override
    public void addDateHeader(String name, long date) {
        if (!include) {
            super.addDateHeader(name, date);
        }
    }

    @Override
    public void setIntHeader(String name, int value) {
        if (!include) {
            super.setIntHeader(name, value);
        }
    }

    @Override
    public void addIntHeader(String name, int value) {
        if (!include) {
            super.addIntHeader(name, value);
        }
    }

    @Override
    public void setContentLength(int len) {
        // Also dropped during an include, so the outer response keeps the length and type that the
        // including servlet set.
        if (!include) {
            super.setContentLength(len);
        }
    }

    @Override
    public void setContentType(String type) {
        if (!include) {
            super.setContentType(type);
        }
    }
}
