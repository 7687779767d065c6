package com.ibm.designer.runtime.domino.adapter.admin;

import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.adapter.LCDEnvironment;
import com.ibm.designer.runtime.domino.adapter.ResourceHandler;
import com.ibm.designer.runtime.domino.adapter.ServletMatch;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

/**
 * This is the component module for handling the servlet Admin pages.
 */
public class AdminModule extends ComponentModule {

	/**
	 * Cached by getModuleClassLoader and cleared by refresh; the servlet is created on the first
	 * getServlet call, not at init.
	 */
	private ClassLoader classLoader;
	private Servlet servlet          ;

	public AdminModule( LCDEnvironment environment, AdminService service) {
		super( environment, service, "Domino Administration", false );
	}
	
	/**
	 * Determines if a module should be refreshed
	 * @return true to indicate the module should be refreshed
	 */
	public boolean shouldRefresh() {
		return false;
	}
	

	/**
	 * Refresh the module, i.e. unload all classes associated with its classloader.
	 * @return true if the module was refreshed, false if not
	 */
	public boolean refresh() {
		// Nothing to destroy here
		classLoader = null;
		// Only the cached loader reference is dropped. The next getModuleClassLoader call sets it
		// again to this class's own loader, and the servlet is kept.
		return true;		
	}
	
	protected void doInitModule() {
		// Nothing to initialize in here
	}
	
	protected void doDestroyModule() {
		// The servlet exists only after a request reached getServlet. Clearing the field lets a
		// later getServlet create a new one.
		if( servlet!=null ) {
			servlet.destroy();
			servlet = null;
		}
	}
	
	/**
	 * Return the classloader associated with the module 
	 * @return the module classloader
	 */
	public ClassLoader getModuleClassLoader() {
		if( classLoader==null ) {
			classLoader = getClass().getClassLoader(); 
		}
		return classLoader;
	}

	/**
	 * Determine if the module exists
	 * @return true if the module exists
	 */
	public boolean exists() {
		return true;
	}
	
	/**
	 * Return the content of a module resource
	 * @param path a module resource path
	 * @return an optional inputstream
	 */
	public InputStream getResourceAsStream( String path ) {
		// Nothing in here
		return null;
	}

	public boolean getResourceAsStream( OutputStream os, String path ) {
		// Nothing in here
		return false;
	}

	/**
	 * Return the set of resource contained in the module
	 * @param path the path to search, e.g. / 
	 * @return an empty set, as this module has no resources
	 */
	public Set<String> getResourcePaths( String path ) {
		return Collections.emptySet();
	}
	
	/**
	 * Return a module resource.
	 * @param path the resource path, e.g. /folder/file.xsp
	 * @return an optional URL to read the resource, or null if none
	 * @throws MalformedURLException if the path is malformated
	 */
	public URL getResource( String path ) throws MalformedURLException {
		return null;
	}

	public ServletMatch getServlet( String path ) throws ServletException {
		if( servlet==null ) {
			servlet = createServlet();
		}
		// The search starts at index 1 so the leading slash is skipped. For "/.admin/x/y" the
		// servlet path is "/.admin" and the path info is "/x/y". For "/.admin" the path info is
		// "".
		int pos = path.indexOf('/',1);
		String servletPath = (pos>=0)? path.substring(0,pos): path;
		String pathInfo    = (pos>=0)? path.substring(pos): ""; 
		return new ServletMatch( servlet, servletPath, pathInfo ); 
	}

	/**
	 * Create the servlet in that service
	 * @return the newly allocated servlet
	 */
	protected Servlet createServlet() throws ServletException {
		// The servlet class is always AdminServlet. Its name comes from the resource bundle, and
		// no init parameters are passed.
		return createServlet( AdminServlet.class, ResourceHandler.getString("AdminModule.AdministrationServlet"), null );
	}
}
