/*
 * Implements ServletContext by delegating to a ComponentModule. Attributes live in the module's
 * servlet-context Hashtable, while init parameters live in a table held here. Resources and the
 * context name also come from the module. Dispatching, named servlets and real paths are not
 * supported, and the context reports servlet version 2.4. The constructor registers the new
 * context with the LCDEnvironment singleton.
 */
package com.ibm.designer.runtime.domino.adapter.servlet;

import com.ibm.commons.util.NotImplementedException;
import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.adapter.LCDEnvironment;
import com.ibm.designer.runtime.domino.adapter.ResourceHandler;
import com.ibm.designer.runtime.domino.adapter.mime.MIME;
import com.ibm.designer.runtime.domino.bootstrap.util.EmptyEnumeration;
import com.ibm.designer.runtime.domino.bootstrap.util.FunctionNotAvailable;
import com.ibm.domino.xsp.adapter.AdapterLogger;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class LCDAdapterServletContext implements ServletContext {
	
	// Calls are delegated to the ComponentModule
	private ComponentModule _module;
	/**
	 * Can start as null; setInitParameter creates it on first use, and the read methods treat null
	 * as empty.
	 */
	private Hashtable<String, String> initParameters;
	
	public LCDAdapterServletContext(ComponentModule module,Hashtable<String, String> initParameters) {
		_module = module;
		this.initParameters = initParameters;
		
		// Registration happens during construction, so the environment sees the context before the
		// constructor returns.
		LCDEnvironment.getInstance().contextInitialized(this);
	}
	
	// Return the module
	public ComponentModule getComponentModule() {
		return _module;
	}

	// This method is supposed to return the context path of the webapp
	public String getContextPath() {
		// Any call throws, so callers cannot get a context path from this class.
		throw new NotImplementedException("Servlet 2.5 - not implemented");
	}
	
	/**
	 * Reads the module's shared table on every call, so values set through any context of the same
	 * module are visible here.
	 */
	public Object getAttribute(String name) {
	   Hashtable attributes = getComponentModule().getServletContextAttributes();
	   if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
		   Object result = (attributes!=null) ? attributes.get(name) : null;
		   AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getAttribute({0}), ={1}", name,result); //$NON-NLS-1$
	       return result;
	   } else {
		   return attributes.get(name);
	   }
	}
	public Enumeration getAttributeNames() {
		 Hashtable attributes = getComponentModule().getServletContextAttributes();
		 if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			 AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getAttributeNames()"); //$NON-NLS-1$
		 }
	     return attributes.keys();
	}
	public void removeAttribute(String name) {
       Hashtable attributes = getComponentModule().getServletContextAttributes();
       if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
    	   AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.removeAttribute({0})", name); //$NON-NLS-1$
       }
	   attributes.remove(name);
	}
	/**
	 * A null name is ignored. A null value removes the entry instead of storing it, because a
	 * Hashtable rejects null values.
	 */
	public void setAttribute(String name, Object value) {
	   Hashtable attributes = getComponentModule().getServletContextAttributes();
	   if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
		   AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.setAttribute({0},{1})", name,value); //$NON-NLS-1$
	   }
	   if(name==null) {
		   return;
	   }
	   if (value != null) {
		   attributes.put(name,value);
	   } else {
		   attributes.remove(name);
	   }
	}
	/**
	 * Cross-context lookups are not supported; every uripath gives null.
	 */
	public ServletContext getContext(String uripath) {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getContext({0})",uripath); //$NON-NLS-1$
		}
		return null;
	}
	public String getInitParameter(String name) {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getInitParameter({0})",name); //$NON-NLS-1$
		}
		return (initParameters!=null) ? initParameters.get(name) : null;
	}
	public Enumeration getInitParameterNames() {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getInitParameterNames()"); //$NON-NLS-1$
		}
		return (initParameters!=null) ? initParameters.keys() : new EmptyEnumeration();
	}
	
	/**
	 * Follows the same rules as setAttribute: a null name is ignored and a null value removes the
	 * parameter.
	 */
	public void setInitParameter(String name, String value) {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.setInitParameter({0},{1})",name,value); //$NON-NLS-1$
		}
		if(name==null) {
			return;
		}
		if(initParameters==null) {
			initParameters = new Hashtable<String, String>();
		}
		if(value!=null) {
			initParameters.put(name, value);
		} else {
			initParameters.remove(name);
		}
	}
	/**
	 * Together with getMinorVersion, which returns 4, the context reports servlet version 2.4.
	 */
	public int getMajorVersion() {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			int result = 2;
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getMajorVersion(), ={0}", result); //$NON-NLS-1$
			return result;
		} else {
			return 2;
		}
	}
	public String getMimeType(String file) {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			String result = null;
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getMimeType(), ={0}",result); //$NON-NLS-1$
			return result;
		} else {
			// The extension is the text after the last dot, so "a/b.tar.gz" looks up "gz"; a name
			// without a dot gives null.
			if(file!=null) {
				int ndx = file.lastIndexOf('.');
				if(ndx>=0) {
					String extension = file.substring(ndx+1);
					String mime = MIME.getMIMETypeFromExtension(extension);
					if(AdapterLogger.SERVLET_MIME.isTraceDebugEnabled()) {
						AdapterLogger.SERVLET_MIME.traceDebug("Extension: {0}, MIME: {1}",extension,mime);
					}
					return mime;
				}
			}
			return null;
		}
	}
	public int getMinorVersion() {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			int result = 4;
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getMinorVersion(), ={0}",result); //$NON-NLS-1$
			return result;
		} else {
			return 4;
		}
	}

	/**
	 * Dispatchers are not available from the context, by name or by path.
	 */
	public RequestDispatcher getNamedDispatcher(String name) {
		throw new FunctionNotAvailable();
	}
	/**
	 * No file-system path is exposed; every path maps to null.
	 */
	public String getRealPath(String path) {
		return null;
	}
	public RequestDispatcher getRequestDispatcher(String path) {
		throw new FunctionNotAvailable();
	}
	/**
	 * Returns null when there is no module. Otherwise the module resolves the path.
	 */
	public URL getResource(String path) throws MalformedURLException {
		ComponentModule module = getComponentModule();
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			URL result = getComponentModule()!=null ? module.getResource(path) : null;
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getResource({0}), ={1}", path,result); //$NON-NLS-1$
			return result;
		} else {
			return module!=null ? module.getResource(path) : null;
		}
	}
	public InputStream getResourceAsStream(String path) {
		// Defer to the CM
		ComponentModule module = getComponentModule();
		if(module!=null) {
			return module.getResourceAsStream(path);
		} else {
			return null;
		}
	}
	
	/**
	 * Never returns null: a missing module or a null answer from the module gives an immutable
	 * empty set.
	 */
	public Set getResourcePaths(String path) {
		ComponentModule module = getComponentModule();
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getResourcePaths({0})",path); //$NON-NLS-1$
		}
		if(module!=null) {
			Set paths = module.getResourcePaths(path);
			if(paths!=null) {
				return paths;
			}
		}
		return Collections.emptySet();
	}
	public String getServerInfo() {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getServerInfo()"); //$NON-NLS-1$
		}
		// The server description comes from the resource bundle, not from the module.
		return ResourceHandler.getString("LCDAdapterServletContext.XPagesDominoWebContainer"); //$NON-NLS-1$
	}
	public Servlet getServlet(String name) throws ServletException { 
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getServlet({0})",name); //$NON-NLS-1$
		}
		return null;
	}
	public String getServletContextName() {
		ComponentModule module = getComponentModule();
		// Without a module, the name falls back to a fixed resource string.
		String result = module!=null ? module.getModuleName() : ResourceHandler.getString("LCDAdapterServletContext.XSPglobal"); //$NON-NLS-1$
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getServletContextName(), ={0}", result); //$NON-NLS-1$
		}
		return result;
	}
	public Enumeration getServletNames() {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getServletNames()"); //$NON-NLS-1$
		}
		return new EmptyEnumeration();
	}
	public Enumeration getServlets() {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.getServlets()"); //$NON-NLS-1$
		}
		return new EmptyEnumeration();
	}
	/**
	 * Both exception-taking overloads print the stack trace to standard error, and the message
	 * text only reaches the debug trace.
	 */
	public void log(Exception e, String error) {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.log({0},{1})",e,error); //$NON-NLS-1$
		}
		e.printStackTrace();	
	}
	public void log(String error, Throwable e) {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.log({0},{1})",error,e); //$NON-NLS-1$
		}
		e.printStackTrace();
	}
	
	/**
	 * The message is written only when debug tracing is on; otherwise the call has no effect.
	 */
	public void log(String error) {
		if(AdapterLogger.SERVLET_WRAPPER.isTraceDebugEnabled()) {
			AdapterLogger.SERVLET_WRAPPER.traceDebug("ServletContext.log({0})",error); //$NON-NLS-1$
		}
	}

}
