/*
 * Presents a bootstrap request adapter as a standard servlet HttpServletRequest. Almost every
 * query is forwarded to the wrapped delegate, while the context path, servlet path, path info,
 * request attributes and session are kept on the wrapper itself. The constructor takes the three
 * path parts from its caller, dumps the request when servlet-wrapper trace is on, and then stores
 * the delegate's conversation id as a request attribute. Nearly every accessor has the same shape:
 * with trace enabled it reads the delegate once into a local, logs the call and returns that
 * value; otherwise it returns the delegate call directly. Request dispatchers are built from the
 * owning module and this wrapper, and sessions come from an overridable factory method.
 */
package com.ibm.designer.runtime.domino.adapter.servlet;

import com.ibm.commons.util.IteratorEnumeration;
import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.adapter.util.ServletUtil;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletRequestAdapter;
import com.ibm.designer.runtime.domino.bootstrap.util.EmptyEnumeration;
import com.ibm.domino.xsp.adapter.AdapterLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Each instance wraps exactly one delegate, fixed at construction with no setter, and keeps its
 * own attribute map and session. Per-request state therefore lives with the wrapper object rather
 * than with the delegate.
 */
public class LCDAdapterHttpServletRequest implements HttpServletRequest {
    
	/**
	 * Read only by getRequestDispatcher, which passes it on together with this wrapper.
	 */
	private ComponentModule module;
	/**
	 * Source of all request data except the three path parts, the attributes and the session. It
	 * is assigned once in the constructor and exposed through getDelegate.
	 */
	private HttpServletRequestAdapter delegate;
    /**
     * Cached by getSession(boolean) after the first non-null result from createSession. It stays
     * null for as long as that factory returns null, so every later create=true call tries again.
     */
    private HttpSession session;
    /**
     * Raw HashMap created on first setAttribute. The constructor always calls setAttribute with a
     * non-null key, so the map exists once construction finishes. The null checks in the attribute
     * methods matter only for calls made earlier, such as during the trace dump.
     */
    private HashMap attributes;
    
    /**
     * The three path parts come from the constructor arguments, never from the delegate. Keeping
     * them consistent with the delegate's getRequestURI is the caller's responsibility.
     */
    private String pathInfo;
    private String servletPath;
    private String contextPath;
    
    /**
     * Attribute key under which the constructor publishes the delegate's conversation id, so code
     * holding only this request can read the id through getAttribute.
     */
    private static final String CONVERSATION_PARAM = "__xspconvid";
    
    public LCDAdapterHttpServletRequest(ComponentModule module, HttpServletRequestAdapter delegate, String contextPath, String servletPath, String pathInfo) {
    	this.module = module;
        this.delegate = delegate;
        this.pathInfo = pathInfo;
        this.servletPath = servletPath;
        this.contextPath = contextPath;
        // The dump runs before the conversation attribute is stored, while the attribute map is
        // still null. Any attribute lookup made through this wrapper during the dump therefore
        // takes the null-map branch and finds nothing.
        if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
        	ServletUtil.dump(System.out,this);
        }
        // Set the conversation id
        setAttribute(CONVERSATION_PARAM, delegate.getConversationId());
    }
    
    /**
     * Gives callers the underlying adapter for data this servlet-facing view does not expose.
     * Calls made on it directly bypass the trace logging done here.
     */
    public HttpServletRequestAdapter getDelegate() {
        return delegate;
    }    

    /**
     * Returns the constructor argument unchanged, including null if the caller passed null. No
     * prefix or suffix is derived from the request URI.
     */
    public String getPathInfo() {
    	if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
            AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getPathInfo(), ={0}", new Object[] {pathInfo} );
    	}
        return pathInfo;
    }
    
    public String getServletPath() {
    	if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
            AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getServletPath(), ={0}", new Object[] {servletPath} );
    	}
        return servletPath;
    }
    
    public String getContextPath() {
    	if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
    		AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getContextPath(), ={0}", new Object[] {contextPath} );
    	}
        return contextPath;
    }
    
    /**
     * Both branches produce null; the trace branch only adds a log entry showing that null result.
     * Callers must therefore cope with having no file-system path for any argument.
     */
    public String getRealPath(String path) {
    	if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
        	String result = null;
            AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getRealPath({0}), ={1}", new Object[] {path, result} );
        	return result;
    	}
        return null;
    }
    
    
	/**
	 * In either branch the delegate is called exactly once, so enabling trace never doubles a
	 * delegate call. The same holds for every forwarding accessor below.
	 */
	public String getAuthType() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
			String authType = delegate.getAuthType();
			AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getAuthType(), ={0}", new Object[] {authType} );
			return authType;			
		} else {
			return delegate.getAuthType();
		}
	}
	
    public String getCharacterEncoding() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String characterEncoding = delegate.getCharacterEncoding();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getCharacterEncoding(), ={0}", new Object[] {characterEncoding} );
	        return characterEncoding;
		} else {
	    	return delegate.getCharacterEncoding();
		}
    }

    /**
     * Whatever the delegate reports is passed through untouched, including any value it uses to
     * mean an unknown length.
     */
    public int getContentLength() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	int contentLength = delegate.getContentLength();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getContentLength(), ={0}", new Object[] {contentLength} );
	        return contentLength;
		} else {
	        return delegate.getContentLength();
		}
    }

    public String getContentType() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        String contentType = delegate.getContentType();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getContentType(), ={0}", new Object[] {contentType} );
	        return contentType;
		} else {
	        return delegate.getContentType();
		}
    }

    /**
     * The trace entry is written only when the delegate returns a non-null array. A null array is
     * still returned to the caller, just without a log line.
     */
    public Cookie[] getCookies() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        Cookie[] cookies = delegate.getCookies(); 
	        if( cookies!=null ) {
	            AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getCookies(), ={0}", cookies);
	        }
	        return cookies;
		} else {
	        return delegate.getCookies();
		}
    }

    public long getDateHeader(String name) {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	long l = delegate.getDateHeader(name);
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getDateHeader({0}), ={1}", new Object[] {name, l} );
	        return l;
		} else {
	        return delegate.getDateHeader(name);
		}
    }
    
    public String getHeader(String name) {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        String header = delegate.getHeader(name);
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getHeader({0}), ={1}", new Object[] {name, header} );
	        return header;
		} else {
	        return delegate.getHeader(name);
		}
    }

    /**
     * Only the call is logged, not the names, because an Enumeration can be walked just once.
     * Logging its contents here would leave the caller an exhausted enumeration.
     */
    public Enumeration getHeaderNames() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	Enumeration e = delegate.getHeaderNames();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getHeaderNames()", new Object[0] );
	        return e;
		} else {
			return delegate.getHeaderNames();
		}
    }
    
    /**
     * As with getHeaderNames, the values are not logged so that the returned enumeration reaches
     * the caller unread.
     */
    public Enumeration getHeaders(String name) {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        Enumeration e  = delegate.getHeaders(name);
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getHeaders({0})", new Object[] {name} );
	        return e;
		} else {
			return delegate.getHeaders(name);
		}
    }
    
    /**
     * The stream is fetched once and handed over as is. A caller that later also asks for
     * getReader gets whatever the delegate allows for that combination.
     */
    public ServletInputStream getInputStream() throws IOException {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        ServletInputStream servletInputStream = delegate.getInputStream();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getInputStream()", new Object[0] );
	        return servletInputStream;
		} else {
			return delegate.getInputStream();
		}
    }

    public int getIntHeader(String name) {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	int i  = delegate.getIntHeader(name);
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getDateHeader({0}), ={1}", new Object[] {name, i} );
	        return i;
		} else {
			return delegate.getIntHeader(name);
		}
    }
    
    public String getLocalAddr() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String localAddr = delegate.getLocalAddr();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getLocalAddr(), ={0}", new Object[] {localAddr} );
	        return localAddr;
		} else {
			return delegate.getLocalAddr();
		}
    }

    public Locale getLocale() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	Locale locale = delegate.getLocale();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getLocale(), ={0}", new Object[] {locale} );
	        return locale;
		} else {
			return delegate.getLocale();
		}
    }
    
    /**
     * Unlike most accessors, the log entry is written before the delegate is asked. If the
     * delegate throws, the trace still shows the call, with no result recorded.
     */
    public Enumeration getLocales() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getLocales()", new Object[0] );
	    	Enumeration locales = delegate.getLocales(); 
			return locales;
		} else {
	        return delegate.getLocales();
		}
    }

    public String getLocalName() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String localName = delegate.getLocalName();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getLocalName(), ={0}", new Object[] {localName} );
	        return localName;
		} else {
			return delegate.getLocalName();
		}
    }

    public int getLocalPort() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	int localPort = delegate.getLocalPort();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getDateHeader(), ={0}", new Object[] {localPort} );
	        return localPort;
		} else {
			return delegate.getLocalPort();
		}
    }

    public String getMethod() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String method = delegate.getMethod();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getMethod(), ={0}", new Object[] {method} );
	        return method;
		} else {
			return delegate.getMethod();
		}
    }
    
    /**
     * Only the parameter name is traced, never its value, even though the value is already fetched
     * at that point.
     */
    public String getParameter(String name) {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String parameter = delegate.getParameter(name);
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getParameter({0})", new Object[] {name} );
	        return parameter;
		} else {
			return delegate.getParameter(name);
		}
    }
    
    /**
     * Logged before fetching, as with getLocales. The map is returned exactly as the delegate
     * supplies it, with no wrapping added here.
     */
    public Map getParameterMap() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getParameterMap()", new Object[0] );
	    	Map parameterMap = delegate.getParameterMap();
	        return parameterMap;
		} else {
			return delegate.getParameterMap();
		}
    }

    public Enumeration getParameterNames() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getParameterNames()", new Object[0] );
	    	Enumeration parameterNames = delegate.getParameterNames();
	        return parameterNames;
		} else {
			return delegate.getParameterNames(); 
		}
    }

    /**
     * The whole values array becomes a single log argument, in the same Object[] as the name.
     */
    public String[] getParameterValues(String name) {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String[] parameterValues = delegate.getParameterValues(name);
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getParameterValues({0}), ={1}", new Object[] {name, parameterValues} );
	        return parameterValues;
		} else {
			return delegate.getParameterValues(name);
		}
    }
    

    public String getPathTranslated() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String pathTranslated = delegate.getPathTranslated();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getPathTranslated(), ={0}", new Object[] {pathTranslated} );
	        return pathTranslated;
		} else {
			return delegate.getPathTranslated();
		}
    }

    public String getProtocol() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String protocol = delegate.getProtocol();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getProtocol(), ={0}", new Object[] {protocol} );
	        return protocol;
		} else {
			return delegate.getProtocol();
		}
    }

    public String getQueryString() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String queryString = delegate.getQueryString();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getQueryString(), ={0}", new Object[] {queryString} );
	        return queryString;
		} else {
			return delegate.getQueryString();
		}
    }
    
    /**
     * Logged before the delegate is asked, so a failing getReader still leaves a trace entry. The
     * IOException reaches the caller unchanged.
     */
    public BufferedReader getReader() throws IOException {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getReader()", new Object[0] );
	    	BufferedReader reader = delegate.getReader(); 
			return reader;
		} else {
	        return delegate.getReader();
		}
    }

    public String getRemoteAddr() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String remoteAddr = delegate.getRemoteAddr();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getRemoteAddr(), ={0}", new Object[] {remoteAddr} );
	        return remoteAddr;
		} else {
			return delegate.getRemoteAddr();
		}
    }

    public String getRemoteHost() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String remoteHost = delegate.getRemoteHost();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getRemoteHost(), ={0}", new Object[] {remoteHost} );
	        return remoteHost;
		} else {
			return delegate.getRemoteHost();
		}
    }

    public int getRemotePort() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	int remotePort = delegate.getRemotePort();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getRemotePort(), ={0}", new Object[] {remotePort} );
	        return remotePort;
		} else {
			return delegate.getRemotePort();
		}
    }

    public String getRemoteUser() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String remoteUser = delegate.getRemoteUser();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getRemoteUser(), ={0}", new Object[] {remoteUser} );
	        return remoteUser;
		} else {
			return delegate.getRemoteUser();
		}
    }

    /**
     * The dispatcher is built whether or not trace is on. The path is passed as given, with no
     * null or format check here, and this wrapper rather than the delegate is handed on as the
     * request.
     */
    public RequestDispatcher getRequestDispatcher(String path) {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getRequestDispatcher({0})", new Object[] {path} );
		} 
        return LCDAdapterRequestDispatcher.createContextDispatcher(module,this,path);
    }
    
    /**
     * Session-id queries describe the delegate's view of the incoming request. They do not reflect
     * the session field held by this wrapper.
     */
    public String getRequestedSessionId() {
    	if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
    		String requestedSessionId = delegate.getRequestedSessionId();
    		AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getRequestedSessionId(), ={0}", new Object[] {requestedSessionId} );
    		return requestedSessionId;
    	} else {
    		return delegate.getRequestedSessionId();
    	}
	}

    public String getRequestURI() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String requestURI = delegate.getRequestURI();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getRequestURI(), ={0}", new Object[] {requestURI} );
	        return requestURI;
		} else {
			return delegate.getRequestURI();
		}
    }

    public StringBuffer getRequestURL() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	StringBuffer buf = delegate.getRequestURL();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getRequestURL(), ={0}", new Object[] {buf} );
	        return buf;
		} else {
			return delegate.getRequestURL();
		}
    }
    
    public String getScheme() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String scheme = delegate.getScheme();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getScheme(), ={0}", new Object[] {scheme} );
	        return scheme;
		} else {
			return delegate.getScheme();
		}
    }

    public String getServerName() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	String serverName = delegate.getServerName();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getServerName(), ={0}", new Object[] {serverName} );
	        return serverName;
		} else {
			return delegate.getServerName();
		}
    }

    public int getServerPort() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	int serverPort = delegate.getServerPort();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getServerPort(), ={0}", new Object[] {serverPort} );
	        return serverPort;
		} else {
			return delegate.getServerPort();
		}
    }
    
    /**
     * Equivalent to getSession(true). With trace on, this produces two log entries: this one and
     * the one from the overload.
     */
    public HttpSession getSession() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getSession()", new Object[0] );
		} 
        return getSession(true);
    }

    /**
     * Creation is attempted only when no session is cached and create is true. For example,
     * getSession(false) on a fresh request returns null. getSession(true) calls createSession
     * once, and only if that returns a session is it cached and returned on every later call.
     */
    public HttpSession getSession(boolean create) {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getSession({0})", new Object[] {create} );
		} 
    	if( session==null && create ) {
            session = createSession();
    	}
        return session;
    }

    /**
     * The base implementation yields no session, so getSession returns null here unless a subclass
     * overrides this factory. A subclass result is cached by getSession.
     */
    protected HttpSession createSession() {
        return null;
    }
    
    public Principal getUserPrincipal() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        Principal principal = delegate.getUserPrincipal(); 
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getUserPrincipal(), ={0}", new Object[] {principal} );
	        return principal;
		} else {
	        return delegate.getUserPrincipal();
		}
    }

    public boolean isRequestedSessionIdFromCookie() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	boolean b = delegate.isRequestedSessionIdFromCookie();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.isRequestedSessionIdFromCookie(), ={0}", new Object[] {b} );
	        return b;
		} else {
	        return delegate.isRequestedSessionIdFromCookie();
		}
    }

    /**
     * Both capitalisations are forwarded separately, each to the delegate method of the same
     * spelling. Neither one is derived from the other here.
     */
    public boolean isRequestedSessionIdFromUrl() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	boolean b = delegate.isRequestedSessionIdFromUrl(); 
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.isRequestedSessionIdFromUrl(), ={0}", new Object[] {b} );
			return b;
		} else {			
	        return delegate.isRequestedSessionIdFromUrl();
		}
    }
    
    public boolean isRequestedSessionIdFromURL() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	boolean b = delegate.isRequestedSessionIdFromURL();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.isRequestedSessionIdFromURL(), ={0}", new Object[] {b} );
	        return b;
		} else {
			return delegate.isRequestedSessionIdFromURL();
		}
    }
    
    /**
     * Validity is decided entirely by the delegate; the local session field plays no part.
     */
    public boolean isRequestedSessionIdValid() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	boolean b = delegate.isRequestedSessionIdValid();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.isRequestedSessionIdValid(), ={0}", new Object[] {b} );
	        return b;
		} else {
			return delegate.isRequestedSessionIdValid();
		}
    }

    public boolean isSecure() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	boolean b = delegate.isSecure();
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.isSecure(), ={0}", new Object[] {b} );
	        return b;
		} else {
			return delegate.isSecure();
		}
    }
    
    /**
     * Role checks are answered by the delegate for the role string as given.
     */
    public boolean isUserInRole(String role) {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	    	boolean b = delegate.isUserInRole(role);
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.isUserInRole({0}), ={1}", new Object[] {role,b} );
	        return b;
		} else {
			return delegate.isUserInRole(role);
		}
    }
    
	//--------------------------------------------------------------------------------------
	// From ServletRequest
	//--------------------------------------------------------------------------------------   

    public Object getAttribute(String name) {
		// The lookup goes straight to the local map and never consults the delegate. Attributes
		// therefore exist only when set on this wrapper, with the conversation id stored by the
		// constructor being one of them.
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
			Object attribute = (attributes!=null) ? attributes.get(name) : null; 
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getAttribute({0}), ={1}", new Object[] {name, attribute} );
	        return attribute;
		} else {
	        return (attributes!=null) ? attributes.get(name) : null;
		}
    }

    /**
     * The enumeration walks the live key set of the HashMap. Adding or removing an attribute while
     * it is being walked makes the iterator throw ConcurrentModificationException on its next
     * step.
     */
    public Enumeration getAttributeNames() {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.getAttributeNames()", new Object[0] );
		} 
        return (attributes!=null) ? new IteratorEnumeration(attributes.keySet().iterator())
                                  : new EmptyEnumeration();
    }

    /**
     * Removing a missing name is a no-op. The map is kept even once it becomes empty, so it never
     * returns to null after construction.
     */
    public void removeAttribute(String name) {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.removeAttribute({0})", new Object[] {name} );
		} 
        if( attributes!=null ) {
            attributes.remove(name);
        }
    }

    /**
     * A null name is ignored without any error. Any other name replaces an existing entry. A null
     * value is stored as a mapping rather than removing the key.
     */
    public void setAttribute(String name, Object value) {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.setAttribute({0},{1})", new Object[] {name,value} );
		}
        if(name==null) {
            return;
        }
        // The map is created lazily here, so this call is the one that makes it during
        // construction.
        if(attributes==null) {
            attributes = new HashMap();
        }
        attributes.put(name,value);
    }

    /**
     * No local copy of the encoding is kept. getCharacterEncoding reads the delegate again, so
     * whether the new value shows up there depends on the delegate.
     */
    public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
		if( AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled() ) {
	        AdapterLogger.SERVLET_WRAPPER.traceDebug("HttpServletRequest.setCharacterEncoding({0})", new Object[] {env} );
		} 
        delegate.setCharacterEncoding(env);
    }

}
