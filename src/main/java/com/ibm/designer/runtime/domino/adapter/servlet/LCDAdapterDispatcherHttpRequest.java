/*
 * Wraps a module's request for an include or forward. The URI and path parts come from the
 * constructor instead of the wrapped request. Parameters are merged once at construction, with the
 * dispatch query's values first. Attributes set through this wrapper live in a local map that
 * shadows the wrapped request's attributes without changing them.
 */
package com.ibm.designer.runtime.domino.adapter.servlet;

import com.ibm.designer.runtime.domino.adapter.ComponentModule;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request that an included or forwarded servlet of a module gets: the paths given, the
 * parameters of the dispatch query before those of the request, and attributes set here kept for
 * the dispatch only.
 */
public class LCDAdapterDispatcherHttpRequest extends HttpServletRequestWrapper {

    private final ComponentModule module;
    private final String requestURI;
    private final String contextPath;
    private final String servletPath;
    private final String pathInfo;
    private final String queryString;
    /**
     * Built once in the constructor, so later changes to the wrapped request's parameters are not
     * seen here.
     */
    private final Map<String, String[]> parameters;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final boolean include;
    private final boolean forward;

    public LCDAdapterDispatcherHttpRequest(ComponentModule module, HttpServletRequest request, String requestURI, String contextPath,
            String servletPath, String pathInfo, String queryString, String dispatchQuery, boolean include, boolean forward) {
        super(request);
        this.module = module;
        this.requestURI = requestURI;
        this.contextPath = contextPath;
        this.servletPath = servletPath;
        this.pathInfo = pathInfo;
        this.queryString = queryString;
        this.include = include;
        this.forward = forward;
        // The wrapped request's character encoding decodes the dispatch query; when it is null,
        // decode falls back to UTF-8.
        this.parameters = mergeParameters(dispatchQuery, request.getParameterMap(), request.getCharacterEncoding());
    }

    public ComponentModule getModule() {
        return module;
    }

    public boolean isInclude() {
        return include;
    }

    public boolean isForward() {
        return forward;
    }

    /**
     * Example: the query "a=1&b&a=2" with request parameters a=[x] and c=[y] gives a=[1,2,x],
     * b=[""], c=[y], in that order, since the linked maps keep first-seen order.
     */
    private static Map<String, String[]> mergeParameters(String query, Map requestParameters, String encoding) {
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        if (query != null && query.length() > 0) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq >= 0 ? pair.substring(0, eq) : pair, encoding);
                // A pair without '=' is a name with an empty value.
                String value = eq >= 0 ? decode(pair.substring(eq + 1), encoding) : "";
                List<String> l = values.get(name);
                if (l == null) {
                    values.put(name, l = new ArrayList<String>());
                }
                l.add(value);
            }
        }
        // Request values are appended after the query values of the same name, so getParameter
        // prefers the dispatch query.
        for (Object o : requestParameters.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            List<String> l = values.get(e.getKey());
            if (l == null) {
                values.put((String) e.getKey(), l = new ArrayList<String>());
            }
            Collections.addAll(l, (String[]) e.getValue());
        }
        Map<String, String[]> result = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, List<String>> e : values.entrySet()) {
            result.put(e.getKey(), e.getValue().toArray(new String[e.getValue().size()]));
        }
        return result;
    }

    private static String decode(String s, String encoding) {
        try {
            return URLDecoder.decode(s, encoding != null ? encoding : "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return s;
        }
    }

    @Override
    public String getRequestURI() {
        return requestURI;
    }

    @Override
    public String getContextPath() {
        return contextPath;
    }

    @Override
    public String getServletPath() {
        return servletPath;
    }

    @Override
    public String getPathInfo() {
        return pathInfo;
    }

    @Override
    public String getQueryString() {
        return queryString;
    }

    @Override
    public String getParameter(String name) {
        String[] v = parameters.get(name);
        // Returns the first value, or null when the name is absent or has no values.
        return v != null && v.length > 0 ? v[0] : null;
    }

    @Override
    public Map getParameterMap() {
        // Read-only view of the merged map; the value arrays inside it are the stored ones.
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public Enumeration getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
        return parameters.get(name);
    }

    @Override
    public Object getAttribute(String name) {
        // Uses containsKey rather than a null check, so a name set or removed here shadows the
        // wrapped request even when its value is null.
        return attributes.containsKey(name) ? attributes.get(name) : super.getAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    @Override
    public void removeAttribute(String name) {
        // Stores null instead of deleting, so getAttribute keeps answering null rather than
        // falling back to the wrapped request's value.
        attributes.put(name, null);
    }
}
