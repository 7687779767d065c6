/*
 * Holds one web module's sessions, servlet context and identity, and leaves resource lookup, class
 * loading, lifecycle and path-to-servlet matching to subclasses. A request from the HTTP task
 * enters through doService. It asks getServlet for a match and answers 404 when there is none.
 * Otherwise it wraps the request and response in the adapter's servlet API classes and runs the
 * servlet with the module class loader as the thread's context loader. doDispatchService does the
 * same for an include or forward, but throws instead of answering 404. Sessions live in one map
 * guarded by its own lock, and addSession prunes expired entries each time one is added.
 */
package com.ibm.designer.runtime.domino.adapter;

import com.ibm.designer.runtime.domino.adapter.servlet.LCDAdapterHttpServletRequest;
import com.ibm.designer.runtime.domino.adapter.servlet.LCDAdapterHttpServletResponse;
import com.ibm.designer.runtime.domino.adapter.servlet.LCDAdapterHttpSession;
import com.ibm.designer.runtime.domino.adapter.servlet.LCDAdapterServletConfig;
import com.ibm.designer.runtime.domino.adapter.servlet.LCDAdapterServletContext;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletRequestAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletResponseAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpSessionAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A web module served by a service of the environment: its resources, its class loader, its
 * servlets (found by path) and, when persistent, the sessions of its users by session id. Requests
 * reach its servlets through the servlet API wrappers of the adapter.
 */
public abstract class ComponentModule {

    /** Minutes a persistent session is kept without requests. */
    public static final int DEFAULT_SESSION_TIMEOUT = 30;

    private final LCDEnvironment environment;
    private final HttpService service;
    private final String moduleName;
    private final boolean persistentSessions;
    /**
     * Session id to adapted session; every access locks on the map itself, not on the module, so
     * this lock and the monitor taken by getServletContext are independent.
     */
    private final Map<String, LCDAdapterHttpSession> sessions = new HashMap<String, LCDAdapterHttpSession>();
    /**
     * Every caller of getServletContextAttributes gets this same instance, not a copy.
     */
    private final Hashtable servletContextAttributes = new Hashtable();
    /**
     * Stays null until the first getServletContext call creates it.
     */
    private LCDAdapterServletContext servletContext;

    public ComponentModule(LCDEnvironment environment, HttpService service, String moduleName, boolean persistentSessions) {
        this.environment = environment;
        this.service = service;
        this.moduleName = moduleName;
        this.persistentSessions = persistentSessions;
    }

    public LCDEnvironment getEnvironment() {
        return environment;
    }

    public HttpService getService() {
        return service;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void initModule() {
        doInitModule();
    }

    public void destroyModule() {
        // Subclass teardown runs first, while the sessions are still in the map; they are cleared
        // only afterwards, under the map lock.
        doDestroyModule();
        synchronized (sessions) {
            sessions.clear();
        }
    }

    protected abstract void doInitModule();

    protected abstract void doDestroyModule();

    public abstract boolean shouldRefresh();

    public abstract boolean refresh();

    public abstract ClassLoader getModuleClassLoader();

    public abstract boolean exists();

    public abstract InputStream getResourceAsStream(String path);

    public abstract boolean getResourceAsStream(OutputStream os, String path);

    public abstract Set<String> getResourcePaths(String path);

    public abstract URL getResource(String path) throws MalformedURLException;

    /** The servlet that serves this path of the module, with the servlet path and path info it splits into. */
    public abstract ServletMatch getServlet(String path) throws ServletException;

    // ======================================================================
    // Sessions and servlet context
    // ======================================================================

    public boolean isPersistentSessions() {
        return persistentSessions;
    }

    public int getSessionTimeout() {
        // Always 30 minutes here; the method is public and not final, so a subclass can return its
        // own value.
        return DEFAULT_SESSION_TIMEOUT;
    }

    public LCDAdapterHttpSession getSession(String id) {
        synchronized (sessions) {
            // Null for an unknown id, or for one already pruned by addSession.
            return sessions.get(id);
        }
    }

    public void addSession(String id, LCDAdapterHttpSession session) {
        synchronized (sessions) {
            // Sessions left without requests past their timeout go as a new one comes.
            final long now = System.currentTimeMillis();
            // The interval is in seconds, so it is scaled by 1000L to compare with milliseconds;
            // the long literal keeps the product from int overflow. For example, an interval of
            // 1800 expires a session last accessed more than 1 800 000 ms ago. A session with an
            // interval of zero or less is never pruned here.
            sessions.values().removeIf(s -> s.getMaxInactiveInterval() > 0 && now - s.getLastAccessedTime() > s.getMaxInactiveInterval() * 1000L);
            // The put comes after pruning, so the new session is never removed in the same call;
            // an existing entry with the same id is replaced.
            sessions.put(id, session);
        }
    }

    /**
     * Synchronized on the module so that two first callers cannot create two contexts; the context
     * starts with an empty string-to-string table.
     */
    public synchronized LCDAdapterServletContext getServletContext() {
        if (servletContext == null) {
            servletContext = new LCDAdapterServletContext(this, new Hashtable<String, String>());
        }
        return servletContext;
    }

    public Hashtable getServletContextAttributes() {
        return servletContextAttributes;
    }

    // ======================================================================
    // Servlets
    // ======================================================================

    protected Servlet createServlet(String className, String servletName, Map params) throws ServletException {
        try {
            // The class is resolved by the module loader, not the caller's; a missing class
            // becomes a ServletException.
            return createServlet(getModuleClassLoader().loadClass(className), servletName, params);
        } catch (ClassNotFoundException ex) {
            throw new ServletException(ex);
        }
    }

    /** Makes a servlet of this module and initializes it with its name and parameters. */
    protected Servlet createServlet(Class<?> servletClass, String servletName, Map params) throws ServletException {
        Servlet servlet;
        try {
            // Requires a no-argument constructor; reflective failures such as a missing
            // constructor, an abstract class or a throwing constructor are wrapped in
            // ServletException. A class that is not a Servlet fails the cast with
            // ClassCastException instead.
            servlet = (Servlet) servletClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new ServletException(ex);
        }
        // The module loader is the context loader only while init runs, and the finally puts the
        // caller's loader back even if init throws.
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getModuleClassLoader());
        try {
            servlet.init(new LCDAdapterServletConfig(this, servletName, params));
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
        return servlet;
    }

    /**
     * Serves a request of the HTTP task: the servlet for the path gets the adapted request, response
     * and session, with the module's class loader as the thread's context loader.
     */
    public void doService(String contextPath, String path, final HttpSessionAdapter session, HttpServletRequestAdapter request,
            HttpServletResponseAdapter response) throws ServletException, IOException {
        // getServlet splits the path into servlet path and path info; null means no servlet serves
        // the path.
        ServletMatch match = getServlet(path);
        if (match == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (session != null) {
            // The access time is refreshed before the servlet runs, and only when the HTTP task
            // passed a session.
            LCDAdapterHttpSession.updateSessionLastAccess(this, session.getId());
        }
        // The anonymous subclass captures the final session parameter; its createSession returns
        // the adapted form of that session, or null when the request came without one.
        LCDAdapterHttpServletRequest req = new LCDAdapterHttpServletRequest(this, request, contextPath, match.getServletPath(), match.getPathInfo()) {
            @Override
            protected HttpSession createSession() {
                return session != null ? LCDAdapterHttpSession.getAdaptedSession(ComponentModule.this, session, getServletContext()) : null;
            }
        };
        // The response is wrapped anew for each request; service swaps the context loader around
        // the call.
        service(match.getServlet(), req, new LCDAdapterHttpServletResponse(this, response));
    }

    /** Serves an include or forward of a module's servlet to the path. */
    public void doDispatchService(String contextPath, String servicePath, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        ServletMatch match = getServlet(servicePath);
        if (match == null) {
            // Unlike doService, an unmatched path throws rather than sending 404; for example,
            // context path "/app" and service path "/x" give "No servlet for /app/x".
            throw new ServletException("No servlet for " + contextPath + servicePath);
        }
        // The request and response are passed through without wrapping, since they are already
        // servlet API objects.
        service(match.getServlet(), request, response);
    }

    /**
     * Uses the same save, swap and restore of the context loader as createServlet, so code in the
     * servlet that uses the context loader finds module classes; the finally restores the loader
     * on exceptions too.
     */
    private void service(Servlet servlet, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getModuleClassLoader());
        try {
            servlet.service(request, response);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }
}
