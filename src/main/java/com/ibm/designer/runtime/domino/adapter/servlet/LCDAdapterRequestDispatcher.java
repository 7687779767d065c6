/*
 * Implements a servlet RequestDispatcher on top of a ComponentModule. Static factories build one
 * of three kinds: named, request-path or global. The only call that does real work is include on a
 * request-path dispatcher. It wraps the request and response in dispatcher proxies, sets the
 * standard include attributes on the proxy request, and passes the servlet path plus path info to
 * the module's doDispatchService. Forward throws FunctionNotAvailable, and so does include on a
 * named or global dispatcher. The two inner action classes let doForward and doInclude run as a
 * PrivilegedExceptionAction.
 */
package com.ibm.designer.runtime.domino.adapter.servlet;

import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.adapter.ResourceHandler;
import com.ibm.designer.runtime.domino.bootstrap.util.FunctionNotAvailable;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LCDAdapterRequestDispatcher implements RequestDispatcher {
	
	private static final boolean USE_SECURITY = false;
	
	// Constants for the forward/include attributes
	public static final String INCLUDE_REQUEST_URI_ATTR = "javax.servlet.include.request_uri";
	public static final String INCLUDE_CONTEXT_PATH_ATTR = "javax.servlet.include.context_path";
	public static final String INCLUDE_PATH_INFO_ATTR = "javax.servlet.include.path_info";
	public static final String INCLUDE_SERVLET_PATH_ATTR = "javax.servlet.include.servlet_path";
	public static final String INCLUDE_QUERY_STRING_ATTR = "javax.servlet.include.query_string";
	
	public static final String FORWARD_REQUEST_URI_ATTR = "javax.servlet.forward.request_uri";
	public static final String FORWARD_CONTEXT_PATH_ATTR = "javax.servlet.forward.context_path";
	public static final String FORWARD_PATH_INFO_ATTR = "javax.servlet.forward.path_info";
	public static final String FORWARD_SERVLET_PATH_ATTR = "javax.servlet.forward.servlet_path";
	public static final String FORWARD_QUERY_STRING_ATTR = "javax.servlet.forward.query_string";
	
	/**
	 * These kind codes are only compared in the switch in doInclude, so their values just need to
	 * be distinct.
	 */
	private static final int TYPE_NAMED = 0;
	private static final int TYPE_REQUEST = 1;
	private static final int TYPE_GLOBAL = 3;
	
	/**
	 * Captures the request and response when it is built, so that doForward can later run inside
	 * AccessController.doPrivileged.
	 */
	protected class PrivilegedForward implements PrivilegedExceptionAction {
		
		private ServletRequest request;
		private ServletResponse response;
		
		PrivilegedForward(ServletRequest request, ServletResponse response) {
			this.request=request;
			this.response=response;
		}

		@Override
		public Object run() throws Exception {
			doForward(request, response);
			return null;
		}
	}
	
	/**
	 * The include counterpart of PrivilegedForward; its run declares only the exceptions that
	 * doInclude can throw.
	 */
	protected class PrivilegedInclude implements PrivilegedExceptionAction {
		
		private ServletRequest request;
		private ServletResponse response;
		
		PrivilegedInclude(ServletRequest request, ServletResponse response) {
			this.request=request;
			this.response=response;
		}

		@Override
		public Object run() throws ServletException, IOException {
			doInclude(request, response);
			return null;
		}
	}
	
	// Implementation
	private ComponentModule module;
	/**
	 * Set once by a constructor. A named dispatcher keeps only name and leaves pathInfo and
	 * queryString null.
	 */
	private int type;
	private String name;
	private String pathInfo;
	/**
	 * The text after the first '?' of the constructor path, or "" when there is none, so includes
	 * never pass a null query.
	 */
	private String queryString;
	
	public static LCDAdapterRequestDispatcher createNamedRequestDispatcher(ComponentModule module, String name) {
		return new LCDAdapterRequestDispatcher(module,name);
	}
	
	/**
	 * A null path gives null rather than a dispatcher. A path without a leading "/" throws
	 * FunctionNotAvailable when a request is supplied, and IllegalStateException otherwise.
	 * Example: "/page.xsp?a=1" yields a TYPE_REQUEST dispatcher with pathInfo "/page.xsp" and
	 * queryString "a=1".
	 */
	public static LCDAdapterRequestDispatcher createContextDispatcher(ComponentModule module, HttpServletRequest request, String relativePath) {
		if(relativePath==null) {
			return null;
		}
		// Relative paths are not supported
		if(!relativePath.startsWith("/")) {
			if(request!=null) {
				// TODO allow relative paths in a request
				throw new FunctionNotAvailable();
			} else {
				throw new IllegalStateException(ResourceHandler.getString("LCDAdapterRequestDispatcher.Relativeshouldonlybeusedwitharequ")); //$NON-NLS-1$
			}
		}
		return new LCDAdapterRequestDispatcher(module,TYPE_REQUEST,relativePath);
	}
	
	/**
	 * The script string is split at '?' just like a request path, but include on this kind of
	 * dispatcher always throws.
	 */
	public static LCDAdapterRequestDispatcher createGlobalDispatcher(ComponentModule module, String script) {
		return new LCDAdapterRequestDispatcher(module,TYPE_GLOBAL,script);
	}
	
	private LCDAdapterRequestDispatcher(ComponentModule module, String name) {
		this.module = module;
		this.type = TYPE_NAMED;
		this.name = name;
	}
	
	/**
	 * Splits the path at its first '?', so pathInfo must not be null. For example, "/a?x=1?y"
	 * gives pathInfo "/a" and queryString "x=1?y".
	 */
	private LCDAdapterRequestDispatcher(ComponentModule module, int type, String pathInfo) {
		this.module = module;
		this.type = type;
		int qpos = pathInfo.indexOf('?');
		if(qpos>=0) {
			this.pathInfo = pathInfo.substring(0,qpos);
			this.queryString = pathInfo.substring(qpos+1);
		} else {
			this.pathInfo = pathInfo;
			this.queryString = ""; //$NON-NLS-1$
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.RequestDispatcher#forward(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	public void forward(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		// Always ends in FunctionNotAvailable, because doForward has no implementation.
		doForward(request, response);
	}
	
	private void doForward(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		throw new FunctionNotAvailable();
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.RequestDispatcher#include(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	public void include(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		doInclude(request, response);
	}
	
	private void doInclude(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		// These casts need HTTP objects; any other request or response type throws
		// ClassCastException.
		HttpServletRequest hreq = (HttpServletRequest)request;
		HttpServletResponse hres = (HttpServletResponse)response;
		String contextPath, servletPath, pathInfo, query;
		switch(type) {
			case TYPE_NAMED:
				throw new FunctionNotAvailable();
			case TYPE_GLOBAL:
				throw new FunctionNotAvailable();
			case TYPE_REQUEST:
				contextPath = hreq.getContextPath();
				servletPath = hreq.getServletPath();
				pathInfo = this.pathInfo;
				// Resolves a path without a leading slash against the directory of the current
				// path info. With current "/dir/page.xsp" and "other.xsp", the result is
				// "/dir/other.xsp". If the last slash is at index 0 or is missing, the path is
				// left unchanged.
				if(!this.pathInfo.startsWith("/")) {
					String currentPathInfo = hreq.getPathInfo();
					int slashPos = currentPathInfo.lastIndexOf("/");
					if(slashPos>0) {
						pathInfo = currentPathInfo.substring(0,slashPos+1)+this.pathInfo;
					}
				}
				query = this.queryString;
				// Set up the proxies
				LCDAdapterDispatcherHttpRequest dproxyRequest = new LCDAdapterDispatcherHttpRequest(module, hreq,
						hreq.getRequestURI(), hreq.getContextPath(), hreq.getServletPath(), hreq.getPathInfo(), hreq.getQueryString(),
						query, true, false);
				// The request proxy above receives the caller's original URI, context path,
				// servlet path, path info and query string, plus the new query. The response proxy
				// wraps hres. The boolean flags are interpreted by the proxy classes.
				LCDAdapterDispatcherHttpResponse dproxyResponse = new LCDAdapterDispatcherHttpResponse(hres,true);
				
				// Example: context "/db.nsf", servlet "/xsp" and path "/page.xsp" give
				// "/db.nsf/xsp/page.xsp".
				String uri = contextPath + servletPath + pathInfo;
				
				// Set up the include attributes
				setRequestAttribute(dproxyRequest,INCLUDE_REQUEST_URI_ATTR,uri);
				// The context path and servlet path are the caller's own values, so only the path
				// info and query differ from the including request.
				setRequestAttribute(dproxyRequest,INCLUDE_CONTEXT_PATH_ATTR,contextPath);
				setRequestAttribute(dproxyRequest,INCLUDE_SERVLET_PATH_ATTR,servletPath);
				setRequestAttribute(dproxyRequest,INCLUDE_PATH_INFO_ATTR,pathInfo);
				setRequestAttribute(dproxyRequest,INCLUDE_QUERY_STRING_ATTR,query);
				
				// Call the underlying doService
				String servicePath = servletPath+pathInfo;
				// The module serves the included path with the proxies. In the example above, the
				// service path is "/xsp/page.xsp".
				module.doDispatchService(contextPath, servicePath, dproxyRequest, dproxyResponse);
		        break;
		}
	}
	
	/**
	 * Skips a null attribute name, but passes a null value through to the proxy's setAttribute.
	 */
	private void setRequestAttribute(LCDAdapterDispatcherHttpRequest request, String attributeName, String value) {
		if(attributeName!=null) {
			request.setAttribute(attributeName, value);
		}
	}
}
