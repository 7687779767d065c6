/*
 * Writes a readable dump of an HTTP request: the method and URI, the four path parts, then each
 * header and each parameter, one per line.
 */
package com.ibm.designer.runtime.domino.adapter.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Diagnostics of the adapted servlets: a readable dump of a request (paths, headers, parameters).
 */
public class ServletUtil {

    /**
     * Renders into a string first, so the whole dump reaches the stream in a single print call.
     */
    public static void dump(PrintStream out, HttpServletRequest request) {
        StringWriter w = new StringWriter();
        dump(new PrintWriter(w), request);
        out.print(w.toString());
    }

    public static void dump(PrintWriter out, HttpServletRequest request) {
        out.println("Request: " + request.getMethod() + " " + request.getRequestURI());
        out.println("  contextPath: " + request.getContextPath());
        out.println("  servletPath: " + request.getServletPath());
        out.println("  pathInfo: " + request.getPathInfo());
        out.println("  queryString: " + request.getQueryString());
        // A null enumeration is treated as having no names, so no lines are written for it.
        for (Enumeration e = request.getHeaderNames(); e != null && e.hasMoreElements();) {
            String name = (String) e.nextElement();
            out.println("  header " + name + ": " + request.getHeader(name));
        }
        for (Enumeration e = request.getParameterNames(); e != null && e.hasMoreElements();) {
            String name = (String) e.nextElement();
            // getParameter shows only the first value of a parameter that has several.
            out.println("  parameter " + name + ": " + request.getParameter(name));
        }
        out.flush();
    }
}
