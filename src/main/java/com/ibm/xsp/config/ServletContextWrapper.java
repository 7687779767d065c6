/*
 * Presents a servlet context to the JSF configuration code in which the faces-config parameters
 * and resources come from two path lists, not only from the container. The config list becomes the
 * shared file list, and the extra files lead the context's own CONFIG_FILES value.
 * getInitParameter, getInitParameterNames, getResource and getResourceAsStream answer from these
 * lists, and listed paths load through the class loader instead of the web application. All other
 * calls go to the wrapped context. Without one they return null or 0, or do nothing, which lets
 * the wrapper be used before any context exists.
 */
package com.ibm.xsp.config;

import com.ibm.commons.util.NotImplementedException;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class ServletContextWrapper implements ServletContext {

    public static final String IBM_PREFIX = "com.ibm.xsp.";

    /**
     * Parameter that this wrapper reports as "true" whatever the delegate holds.
     */
    public static final String SHARED_CONFIG = IBM_PREFIX + "SHARED_CONFIG";

    /**
     * Parameter naming the shared config files; the wrapper's answer joins the config list with
     * the delegate's own value of it.
     */
    public static final String SHARED_CONFIG_FILES = IBM_PREFIX + "SHARED_CONFIG_FILES";

    /**
     * May be null; each forwarding method checks it first.
     */
    private ServletContext _delegate;

    /**
     * Both lists are held by reference, so later changes by their owner show through here.
     */
    private List<String> _configFiles;

    private List<String> _extraFiles;

    public ServletContextWrapper(ServletContext servletContext, List<String> configFiles, List<String> extraFiles) {

        this._delegate = servletContext;
        this._configFiles = configFiles;
        this._extraFiles = extraFiles;
    }

    /**
     * Joins the config list with commas and appends the delegate's shared parameter, e.g. [a.xml,
     * b.xml] plus "c.xml" gives "a.xml,b.xml,c.xml". With no parameter the result is just the
     * joined list.
     */
    private String getSharedConfigFilesString() {

        StringBuilder buff = new StringBuilder();
        Iterator<String> paths = _configFiles.iterator();

        while (paths.hasNext()) {
            buff.append(paths.next());
            if (paths.hasNext()) {
                /* append separator */
                buff.append(',');
            }
        }

        String fileParam = getSharedFilesParam();

        if (fileParam != null) {
            buff.append(",");
            buff.append(fileParam);
        }
        return buff.toString();
    }

    /**
     * Can be overridden to provide custom values for the xsp shared config.
     */
    protected String getSharedFilesParam() {

        // Without a delegate this is null, so the shared value is the config list alone.
        return (_delegate != null) ? _delegate.getInitParameter(SHARED_CONFIG_FILES) : null;
    }

    /**
     * Builds the context's own CONFIG_FILES value: the extra files first, then the delegate's
     * javax.faces.CONFIG_FILES, all comma-separated. For example, extras [x.xml] and parameter
     * "/WEB-INF/y.xml" give "x.xml,/WEB-INF/y.xml". Returns null, not an empty string, when both
     * are absent.
     */
    protected String getConfigFilesString() {

        StringBuilder buff = new StringBuilder();

        if (!_extraFiles.isEmpty()) {

            Iterator<String> paths = _extraFiles.iterator();

            while (paths.hasNext()) {
                buff.append(paths.next());
                if (paths.hasNext()) {
                    /* append separator */
                    buff.append(',');
                }
            }
        }

        String s = getConfigFilesParam();

        if (s != null) {
            // A comma is added only when something precedes it, so there is no leading separator.
            if (buff.length() > 0) {
                buff.append(",");
            }
            buff.append(s);
        }

        if (buff.length() == 0) {
            return null;
        }

        return buff.toString();
    }

    protected String getConfigFilesParam() {
        return (_delegate != null) ? _delegate.getInitParameter("javax.faces.CONFIG_FILES") : null;
    }

    // servlet 2.5 additional methods
    public String getContextPath() {
        throw new NotImplementedException("Servlet 2.5 - not implemented");
    }

    // END servlet 2.5 methods

    public ServletContext getContext(String uripath) {

        return (_delegate != null) ? _delegate.getContext(uripath) : null;
    }

    public int getMajorVersion() {

        return (_delegate != null) ? _delegate.getMajorVersion() : 0;
    }

    public int getMinorVersion() {
        return (_delegate != null) ? _delegate.getMinorVersion() : 0;
    }

    public String getMimeType(String arg0) {

        return (_delegate != null) ? _delegate.getMimeType(arg0) : null;
    }

    @SuppressWarnings("unchecked")
    public Set getResourcePaths(String arg0) {
        return (_delegate != null) ? _delegate.getResourcePaths(arg0) : null;
    }

    /**
     * A path equal to an entry of either list is resolved through getResourceURL on the class
     * loader; any other path goes to the delegate, or gives null without one.
     */
    public URL getResource(String path) throws MalformedURLException {
        return (!_configFiles.isEmpty() && (_configFiles.contains(path)))
                || (!_extraFiles.isEmpty() && (_extraFiles.contains(path))) ? getResourceURL(path) : ((_delegate != null) ? _delegate
                .getResource(path) : null);
    }

    public InputStream getResourceAsStream(String path) {

        // Same routing as getResource. For listed paths, a resource that cannot be found or opened
        // yields null instead of an exception.
        if ((!_configFiles.isEmpty() && (_configFiles.contains(path)))
                || (!_extraFiles.isEmpty() && (_extraFiles.contains(path)))) {

            try {
                URL url = getResourceURL(path);
                if (url == null) {
                    return null;
                }
                return url.openStream();
            } catch (IOException e) {
                return null;
            }
        }
        return (_delegate != null) ? _delegate.getResourceAsStream(path) : null;
    }

    public RequestDispatcher getRequestDispatcher(String arg0) {
        return (_delegate != null) ? _delegate.getRequestDispatcher(arg0) : null;
    }

    public RequestDispatcher getNamedDispatcher(String arg0) {
        return (_delegate != null) ? _delegate.getNamedDispatcher(arg0) : null;
    }

    public Servlet getServlet(String arg0) throws ServletException {
        return (_delegate != null) ? _delegate.getServlet(arg0) : null;
    }

    @SuppressWarnings("unchecked")
    public Enumeration getServlets() {
        return (_delegate != null) ? _delegate.getServlets() : null;
    }

    @SuppressWarnings("unchecked")
    public Enumeration getServletNames() {
        return (_delegate != null) ? _delegate.getServletNames() : null;
    }

    public void log(String arg0) {
        if (_delegate != null) {
            _delegate.log(arg0);
        }
    }

    public void log(Exception arg0, String arg1) {
        if (_delegate != null) {
            // The arguments are swapped to fit the delegate's log(String, Throwable).
            _delegate.log(arg1, arg0);
        }
    }

    public void log(String arg0, Throwable arg1) {
        if (_delegate != null) {
            _delegate.log(arg0, arg1);
        }
    }

    public String getRealPath(String path) {
        return (_delegate != null) ? _delegate.getRealPath(path) : null;
    }

    public String getServerInfo() {
        return (_delegate != null) ? _delegate.getServerInfo() : null;
    }

    public String getInitParameter(String paramName) {
        // With a non-empty config list, CONFIG_FILES is the shared string followed by the own
        // string, e.g. shared "a.xml" and own "x.xml" give "a.xml,x.xml". With an empty config
        // list it is the own string, which may be null.
        if ("javax.faces.CONFIG_FILES".equals(paramName)) {
            // The served JSF implementation reads no shared config files: they lead this list.
            String own = getConfigFilesString();
            return _configFiles.isEmpty() ? own : getSharedConfigFilesString() + (own != null && own.length() > 0 ? "," + own : "");
        } else if (SHARED_CONFIG_FILES.equals(paramName)) {
            return getSharedConfigFilesString();
        } else if (SHARED_CONFIG.equals(paramName)) {
            return "true";
        } else {
            return (_delegate != null) ? _delegate.getInitParameter(paramName) : null;
        }
    }

    // return the delegate's parameter names plus the config file parameters
    @SuppressWarnings("unchecked")
    public Enumeration getInitParameterNames() {

        // The names the wrapper adds come before the delegate's. With no delegate and both lists
        // empty, the result is null.
        Enumeration delegateNames = (_delegate != null) ? _delegate.getInitParameterNames() : null;
        Enumeration names;

        if (!_configFiles.isEmpty() && (!_configFiles.isEmpty())) {
            names = new AggregatedEnumeration(delegateNames, "javax.faces.CONFIG_FILES", SHARED_CONFIG_FILES);
        } else if (!_configFiles.isEmpty()) {
            names = new AggregatedEnumeration(delegateNames, "javax.faces.CONFIG_FILES");
        } else if (!_extraFiles.isEmpty()) {
            names = new AggregatedEnumeration(delegateNames, SHARED_CONFIG_FILES);
        } else {
            names = delegateNames;
        }

        return names;
    }

    /**
     * Yields its fixed values first, in order, then the wrapped enumeration's elements. Each fixed
     * value is set to null once returned, so null entries are skipped and an instance can be
     * walked only once.
     */
    @SuppressWarnings("unchecked")
    private final class AggregatedEnumeration implements Enumeration<Object> {

        private Enumeration<Object> e;

        private Object[] value;

        public AggregatedEnumeration(Enumeration<Object> e, Object... value) {

            this.value = value;
            this.e = e;
        }

        public boolean hasMoreElements() {

            for (Object a : value) {
                if (a != null) {
                    return true;
                }
            }

            // Once the fixed values are used up, the answer comes from the wrapped enumeration, or
            // is false if there is none.
            return (e != null) ? e.hasMoreElements() : false;
        }

        public Object nextElement() {

            for (int i = 0; i < value.length; i++) {
                Object val = value[i];
                if (val != null) {
                    value[i] = null;
                    return val;
                }
            }
            return e.nextElement();
        }
    }

    public Object getAttribute(String arg0) {
        return (_delegate != null) ? _delegate.getAttribute(arg0) : null;
    }

    @SuppressWarnings("unchecked")
    public Enumeration getAttributeNames() {
        return (_delegate != null) ? _delegate.getAttributeNames() : null;
    }

    public void setAttribute(String arg0, Object arg1) {

        if (_delegate != null) {
            _delegate.setAttribute(arg0, arg1);
        }
    }

    public void removeAttribute(String arg0) {
        if (_delegate != null) {
            _delegate.removeAttribute(arg0);
        }
    }

    public String getServletContextName() {
        return (_delegate != null) ? _delegate.getServletContextName() : null;
    }

    /**
     * Searches the thread's context class loader, or this class's loader when the thread has none,
     * and then this class's loader again on a miss. Returns null when no loader finds the path.
     */
    private URL getResourceURL(String path) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();

        if (cl == null) {
            cl = this.getClass().getClassLoader();
        }

        URL url = cl.getResource(path);

        if (url == null) {
            // Falls back to the class's own loader and warns only if that also fails.
            url = this.getClass().getClassLoader().getResource(path);
            if (url == null && CoreLogger.get().isWarnEnabled()) {
                String msg = ResourceHandler.getLoggingString("warn.CLBootStrap.Unabletofindconfigurationfileoncl");
                CoreLogger.get().warn(msg, path);
            }
        } else {
            if (CoreLogger.get().isTraceDebugEnabled()) {
                String message = "Resource: {0} Path: {1}";
                CoreLogger.get().traceDebug(StringUtil.format(message, path, url.toString()));
            }
        }
        return url;
    }

}
