/*
 * Supplies a ServletConfig for a servlet hosted by a ComponentModule. It answers from the servlet
 * name and the optional init-parameter map given to the constructor, and it takes the servlet
 * context from the module. When SERVLET_WRAPPER debug tracing is on, each call is also traced.
 */
package com.ibm.designer.runtime.domino.adapter.servlet;

import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.bootstrap.util.EmptyEnumeration;
import com.ibm.domino.xsp.adapter.AdapterLogger;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class LCDAdapterServletConfig implements ServletConfig {

	// Initialize the ServletConfig object with the ComponentModule
	// the adaptee servlet belongs to the servlet name and the init Params
	private ComponentModule module;
	private String servletName;
	/**
	 * May be null; in that case, lookups return null and the name enumeration is empty.
	 */
	private Map initParam;
	
	public LCDAdapterServletConfig(ComponentModule module, String servletName, Map initParam) {
		this.module=module;
		this.servletName=servletName;
		this.initParam = initParam;
	}
	
	// Return a component module
	public ComponentModule getComponentModule() {
		return this.module;
	}
	
	/**
	 * Both branches return the same map value; the trace branch only logs the name together with
	 * the result. Values are cast to String, so a non-String value in the map throws
	 * ClassCastException.
	 */
	public String getInitParameter(String name) {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			String result = (initParam!=null) ? ((String)initParam.get(name)) : null;
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletConfig.getInitParameter({0}), ={1}", name,result); //$NON-NLS-1$
			return result;
		} else {
			return (initParam!=null) ? ((String)initParam.get(name)) : null;
		}
	}
	public Enumeration getInitParameterNames() {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletConfig.getInitParameterNames()"); //$NON-NLS-1$
		}
		return (initParam!=null) ? Collections.enumeration(initParam.keySet()) : new EmptyEnumeration();
	}
	/**
	 * Delegates to the module on each call, so the module must be non-null.
	 */
	public ServletContext getServletContext() { 
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletConfig.getServletContext()"); //$NON-NLS-1$
		}
		return module.getServletContext();
	}
	public String getServletName() {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			String result = this.servletName;
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletConfig.getServletName(), ={0}", result); //$NON-NLS-1$
			return result;
		} else {
			return this.servletName;
		}
	}
}
