/*
 * Serves a web module through one servlet whose class and name are fixed at construction. The
 * servlet is built lazily with a fixed configuration map, either when the module initializes or on
 * the first getServlet call, and that one instance then handles every path. Requests without an
 * authenticated user principal are refused with 401 before reaching the inherited service logic.
 * Destroying the module destroys the servlet only if one was actually created.
 */
package com.ibm.designer.runtime.domino.adapter.mashupmaker;

import com.ibm.designer.runtime.domino.adapter.LCDEnvironment;
import com.ibm.designer.runtime.domino.adapter.ServletMatch;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletRequestAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletResponseAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpSessionAdapter;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * MashupMaker component module.
 */
public class OSGiModule extends FileModule  {

	private String      servletClass;
	private String      servletName;
	private Servlet equinoxBridgeServlet;

	
	public OSGiModule( LCDEnvironment environment, OSGiService service, String moduleName, String servletClass, String servletName, File webApp ) {
		super( environment, service, moduleName, webApp );
		this.servletClass = servletClass;
		this.servletName = servletName;
	}
	
	protected void doInitModule() {
		try {
			// A creation failure is only printed, so the field stays null and a later
			// getEquinoxBridgeServlet call tries again.
			getEquinoxBridgeServlet();
		} catch( ServletException ex ) {
			ex.printStackTrace();
		}
	}
	
	protected void doDestroyModule() {
		// The field is null when init failed or never ran, and then there is nothing to release.
		if( equinoxBridgeServlet!=null ) {
			equinoxBridgeServlet.destroy();
		}
	}
    
    public void doService( String servletPath, String pathInfo, HttpSessionAdapter session, HttpServletRequestAdapter request, HttpServletResponseAdapter response) throws ServletException, IOException {
    	// Anonymous callers get 401 and never reach the inherited service.
    	if( request.getUserPrincipal()==null ) {
    		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    		return;
    	}
    	
    	// Default service
    	super.doService(servletPath, pathInfo, session, request, response);
    }

	// Basic principal holding a user name and password
	private class BasicAuthPrincipal implements Principal {
    	private String username;
    	private String password;
    	public BasicAuthPrincipal( String username, String password ) {
    		this.username = username;
    		this.password = password;
    	}
    	public String getUsername() {
    		return username;
    	}
    	public String getPassword() {
    		return password;
    	}
		public String getName() {
			return username;
		}
    }
    
    public Servlet getEquinoxBridgeServlet() throws ServletException {
        
    	if (equinoxBridgeServlet == null) {
            // create the servlet
    		synchronized (this) {
	    		// Rechecked under the lock so that two threads which both saw null create only one
	    		// servlet.
	    		if (equinoxBridgeServlet == null) {
	                Map config = new HashMap();
                    initEquinoxBridgeParameters(config);
	                equinoxBridgeServlet = createServlet(servletClass, servletName, config);
	    		}    			
    		}
    	}
    	
        return equinoxBridgeServlet;
    }
    
	/**
	 * Protected so subclasses can change the entries; the map is filled here before createServlet
	 * receives it.
	 */
	protected void initEquinoxBridgeParameters( Map config ) {
		config.put("osgi.contextClassLoaderParent", "boot"); //$NON-NLS-1$ //$NON-NLS-2$
		config.put("enableFrameworkControls", "true");
		config.put("extendedFrameworkExports","true");
		config.put("frameworkLauncherClass","com.ibm.mm.server.framework.MMFrameworkLauncher");
    }
	
	
	public ServletMatch getServlet( String path ) throws ServletException {
		// Every path matches the same servlet, which is created here if init did not create it.
		return new ServletMatch( getEquinoxBridgeServlet(), "", path ); 
	}
}
