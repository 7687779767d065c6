/*
 * Emulates an HTTP servlet request for running a Faces page locally, with no network connection,
 * on top of a FacesRequest. The constructor keeps the parameter and attribute tables returned by
 * the FacesRequest, or empty tables when the request is null. It derives the servlet path from the
 * view id and fixes two headers, one of them a user agent computed once in the static initializer.
 * User, role, principal and method calls go to the FacesRequest, and session calls go to the
 * context's session holder. Much of the servlet API that a local run does not provide throws
 * UnsupportedOperationException.
 */
package com.ibm.xsp.servlet.local;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.controller.FacesRequest;
import com.ibm.xsp.page.PageExtensionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * HTTP servlet request implementation for the local server
 */
public class LocalHttpServletRequest implements HttpServletRequest {
    
	// The emulated servlet context
    private LocalServletContext _servletContext;
    
    // Initial parameters
    private Hashtable _parameters;
    /**
     * Request attributes; setAttribute never stores a null value here, because Hashtable rejects
     * null values.
     */
    private Hashtable _attributes;
    private Map _headers;
    private Vector _locales;
    
    // The request properties
    private FacesRequest _request;
    /**
     * Set only when both the context and the request are non-null; otherwise it stays null and
     * getContextPath returns an empty string.
     */
    private String _servletPath;
    private String _pathInfo;
    
    // Key to store the page URL in the request attributes
    public static final String ATTRIBUTE_PAGE_URL = "&&&##ATTRIBUTE_PAGE_URL%%";
    public static final String ATTRIBUTE_SERVLET_CONTEXT = "&&&##ATTRIBUTE_SERVLET_CONTEXT%%";
    
    // Empty array for the cookies
    public static final Cookie[] NO_COOKIES = new Cookie[0];
    
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String USER_AGENT = "User-Agent";
    
    /**
     * Computed once when the class loads, then shared by every request as its User-Agent header.
     */
    static String s_userAgent;
    
    static {
    	IProduct product = Platform.getProduct();
    	if(product != null) {
    		String productName = product.getName();
    		String bundleVersion = System.getProperty("osgi.framework.version");
    		String runtimeVersion = System.getProperty("org.osgi.framework.version");
    		// Prefers osgi.framework.version and falls back to org.osgi.framework.version when the
    		// first is empty. For example, product name "P" and version "1.0" give "P / 1.0". If
    		// neither property is set, the concatenation yields "P / null".
    		String frameworkVersion = StringUtil.isNotEmpty(bundleVersion)?bundleVersion:runtimeVersion;
    		s_userAgent = productName + " / " + frameworkVersion;
    	}else{
    		// Used when the platform reports no product.
    		s_userAgent = "DefaultXspUserAgent";
    	}
		
    }
    /**
     * Constructs a new request.
     * @param context the LocalServletContext for the servlet
     * @param request the initial request
     */
    public LocalHttpServletRequest( LocalServletContext context, FacesRequest request ) {
        _servletContext = context;
        _request = request;
        // With a null request, empty tables make getParameter and getAttribute return null instead
        // of failing.
        _parameters = (request==null)? new Hashtable(): request.getParameters();
        _attributes = (request==null)? new Hashtable(): request.getAttributes();
        _headers = new HashMap();
        _locales = new Vector();
        _locales.add(Locale.getDefault());
        URL viewUrl = null;
        if( (context!=null) && (request!=null) ) {
            String pageId = request.getViewId();
            // The servlet path is the view id passed through PageExtensionUtil.endWithExtension,
            // and getContextPath later searches the page URL for it.
            _servletPath = PageExtensionUtil.endWithExtension(pageId);
        }
        // Page URL attribute; this is not part of the standard Servlet API.
        setAttribute(ATTRIBUTE_PAGE_URL,viewUrl);
        // A null context likewise removes this key, because of how setAttribute treats null
        // values.
        setAttribute(ATTRIBUTE_SERVLET_CONTEXT,context);
        _headers.put(CONTENT_TYPE, "text/html | application/eclipseml");
        _headers.put(USER_AGENT, s_userAgent);
    }

    /**
     * Returns the Facesrequest.
     */
    public FacesRequest getFacesRequest() {
        return _request;
    }

    public String getAuthType() {
        throw new UnsupportedOperationException();
    }

    public Cookie[] getCookies() {
        return NO_COOKIES;
    }

    public long getDateHeader(String s) {
        throw new UnsupportedOperationException();
    }

    public String getHeader(String s) {
        // Lookup is an exact, case-sensitive HashMap key match, so "content-type" returns null
        // while "Content-Type" finds the fixed value.
        return (String) _headers.get(s);
    }

    public Enumeration getHeaders(String s) {
        throw new UnsupportedOperationException();
    }

    public Enumeration getHeaderNames() {
        throw new UnsupportedOperationException();
    }

    public int getIntHeader(String s) {
        throw new UnsupportedOperationException();
    }

    public String getMethod() {
        // This delegates to the FacesRequest and therefore needs a non-null request; otherwise it
        // throws NullPointerException. The same holds for getRemoteUser, isUserInRole and
        // getUserPrincipal.
        return _request.getMethod();
    }

    public String getPathInfo() {
        return _pathInfo;
    }

    public String getPathTranslated() {
        throw new UnsupportedOperationException();
    }

    /** 
     * Returns the part of the page URL that precedes the servlet path,
     * or an empty string when no page URL is available.
     */
    public String getContextPath() {
        String ctxPath = "";
        
        if( _servletPath!=null ) {
            // Retrieve the current page URL
            Object objUrl = getAttribute(ATTRIBUTE_PAGE_URL);
            if( objUrl instanceof URL ) {
                URL url = (URL)objUrl;
                String path = url.toExternalForm();
                ctxPath = path.substring(0,path.indexOf(_servletPath));
            }
        }
        return ctxPath;
    }

    public String getQueryString() {
        return "";
    }

    public String getRemoteUser() {
        return _request.getLocalUser();
    }

    public boolean isUserInRole( String role ) {
        return _request.isUserInRole( role );
    }

    public Principal getUserPrincipal() {
        return _request.getUserPrincipal();
    }

    public String getRequestedSessionId() {
        throw new UnsupportedOperationException();
    }

    public String getRequestURI() {
        throw new UnsupportedOperationException();
    }

    public StringBuffer getRequestURL() {
        throw new UnsupportedOperationException();
    }

    public String getServletPath() {
        return _servletPath;
    }

    public HttpSession getSession( boolean b ) {
        // Every request built on the same context shares the one session kept by its holder. With
        // b false and no session yet, this returns null, and a null context throws
        // NullPointerException.
        return _servletContext.getSessionHolder().getSession(b);
    }

    public HttpSession getSession() {
        return getSession(true);
    }

    public boolean isRequestedSessionIdValid() {
        throw new UnsupportedOperationException();
    }

    public boolean isRequestedSessionIdFromCookie() {
        throw new UnsupportedOperationException();
    }

    public boolean isRequestedSessionIdFromURL() {
        throw new UnsupportedOperationException();
    }

    public boolean isRequestedSessionIdFromUrl() {
        throw new UnsupportedOperationException();
    }

    public Object getAttribute( String s ) {
        return _attributes.get(s);
    }

    public Enumeration getAttributeNames() {
        return _attributes.keys();
    }

    public String getCharacterEncoding() {
        throw new UnsupportedOperationException();
    }

    public void setCharacterEncoding( String s ) throws UnsupportedEncodingException {
        throw new UnsupportedOperationException();
    }

    public int getContentLength() {
        throw new UnsupportedOperationException();
    }

    public String getContentType() {
        return null;
    }

    public ServletInputStream getInputStream() throws IOException {
        throw new UnsupportedOperationException();
    }

    public String getParameter( String s ) {
        return (String) _parameters.get(s);
    }

    public Enumeration getParameterNames() {
        return _parameters.keys();
    }

    public String[] getParameterValues( String s ) {
        throw new UnsupportedOperationException();
    }

    public Map getParameterMap() {
        // Returns the live parameter table, so changes made by the caller show up in later
        // getParameter calls.
        return _parameters;
    }

    /**
     * Protocol, scheme, server name and port are fixed values and do not come from the
     * FacesRequest.
     */
    public String getProtocol() {
        return "http";
    }

    public String getScheme() {
        return "http";
    }

    public String getServerName() {
        return "myserver";
    }

    public int getServerPort() {
        return 80;
    }

    public BufferedReader getReader() throws IOException {
        throw new UnsupportedOperationException();
    }

    public String getRemoteAddr() {
        throw new UnsupportedOperationException();
    }

    public String getRemoteHost() {
        throw new UnsupportedOperationException();
    }

    public void setAttribute( String s, Object obj ) {
        // A null value means remove, matching the servlet convention for setAttribute and avoiding
        // the NullPointerException Hashtable throws on a null value.
        if( obj == null ) {
            if( _attributes.containsKey(s) )
                _attributes.remove(s);
        } else {
            _attributes.put(s, obj);
        }
    }

    public void removeAttribute( String s ) {
        _attributes.remove(s);
    }

    public Locale getLocale() {
        // Never empty, because the constructor always adds the JVM default locale, so firstElement
        // does not throw.
        return (Locale)_locales.firstElement();
    }

    public Enumeration getLocales() {
        return _locales.elements();
    }

    public boolean isSecure() {
        throw new UnsupportedOperationException();
    }

    public RequestDispatcher getRequestDispatcher( String s ) {
        throw new UnsupportedOperationException();
    }

    public String getRealPath( String s ) {
        throw new UnsupportedOperationException();
    }
    
    public int getRemotePort() {
        throw new UnsupportedOperationException();
    }

    public String getLocalName() {
        throw new UnsupportedOperationException();
    }

    public String getLocalAddr() {
        throw new UnsupportedOperationException();
    }

    public int getLocalPort() {
        throw new UnsupportedOperationException();
    }
}
