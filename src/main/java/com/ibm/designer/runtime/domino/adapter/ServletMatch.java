/*
 * Holds the servlet chosen for a request, with its servlet path and remaining path info, all fixed
 * at construction.
 */
package com.ibm.designer.runtime.domino.adapter;

import com.ibm.designer.runtime.domino.bootstrap.util.StringUtil;

import javax.servlet.Servlet;

public class ServletMatch {

	private String servletPath;
	private String pathInfo;
	private Servlet servlet;
	
	public ServletMatch(Servlet servlet, String servletPath, String pathInfo) {
		this.servlet = servlet;
		this.servletPath = servletPath;
		// An empty path info is stored as null, so getPathInfo reports any missing extra path as
		// null.
		if (StringUtil.isEmpty(pathInfo)) {
			this.pathInfo = null;
		} else {
			this.pathInfo = pathInfo;
		}
	}
	
	public Servlet getServlet() {
		return servlet;
	}
	
	public String getServletPath() {
		return servletPath;
	}
	public String getPathInfo() {
		return pathInfo;
	}
}
