package com.ibm.xsp.servlet.local;

import com.ibm.commons.Platform;
import com.ibm.commons.util.NotImplementedException;
import com.ibm.xsp.controller.FacesController;
import com.ibm.xsp.core.CoreLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

import javax.faces.FacesException;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.eclipse.core.runtime.FileLocator;

/**
 * Servlet context implementation in the local system.
 */
public class LocalServletContext implements ServletContext {
    
    // The servlet name.
    private static final String CONTEXT_NAME = "Faces Servlet Emulation Context";
    
    // Prefix for the resources that are a part of the extension build path or the
    // component extension build path.
    public static final String XSP_RESOURCE_PREFIX = "/.ibmxspres/";

    // Servlet content (a file path)
    private File _fileSystem;
    
    // The session holder
    private LocalSessionHolder _sessionHolder;
    
    // The Faces Controller
    private FacesController _facesController;
    
    // The initialization parameters
    private Hashtable _initParameters;
    
    // The attributes
    private Hashtable _attributes;
    
    /**
     * Constructs a new servlet context.
     * @param f the file system root
     * @param parameters the initial parameters
     * @throws IllegalAccessException 
     */
    public LocalServletContext( File f, Hashtable parameters ) throws FacesException, IllegalAccessException {
        // The root that relative resource paths and getRealPath resolve against.
        _fileSystem = f;
        _sessionHolder = new LocalSessionHolder();
        // Kept as given; a null table makes getInitParameter and diagnostics fail.
        _initParameters = parameters;
        _attributes = new Hashtable();
        
        // Diagnostics runs only when debug tracing is on, and it catches its own errors, so it
        // never stops construction.
        if(CoreLogger.get().isTraceDebugEnabled()) {
        	// Log the location of all the configuration files
        	diagnostics();
        }
        
    }
    
    /**
     * Not implemented.
     */
    public String getContextPath() {
        throw new NotImplementedException( "Servlet 2.5 - not implemented" );
    }
    
    
    /**
     * Returns the session holder.
     * @return
     */
    public LocalSessionHolder getSessionHolder() {
        return _sessionHolder;
    }
    
    
    /**
     * Returns the Faces controller.
     * @return
     */
    public FacesController getFacesController() {
        // Never assigned in this class, so it returns null unless a subclass sets it.
        return _facesController;
    }
    
    
    /**
     * Destroys the context
     */
    public void destroy() {
    }
    
	/**
	 * Not supported.
	 */
    public ServletContext getContext( String s ) {
        throw new UnsupportedOperationException();
    }

	/**
	 * Not supported.
	 */
    public int getMajorVersion() {
        throw new UnsupportedOperationException();
    }
    /**
	 * Not supported.
	 */
    public int getMinorVersion() {
        throw new UnsupportedOperationException();
    }

	/**
	 * Not supported.
	 */
    public String getMimeType( String file ) {
        throw new UnsupportedOperationException();
    }

	/**
	 * Not supported.
	 */
    public Set getResourcePaths( String file ) {
        throw new UnsupportedOperationException();
    }

    public URL getResource( String path ) throws MalformedURLException {
    	// Paths under "/.ibmxspres/" come from the class loader, not the file system. Example:
    	// "/.ibmxspres/a/b.js" looks up "a/b.js".
    	if(path.startsWith(XSP_RESOURCE_PREFIX)) {
    		return getLocalResource(path.substring(XSP_RESOURCE_PREFIX.length()));
    	}
    	
        URL url = null;
        try {
        	// For some reason the URL doesn't work with something like "\jsfsrc"
        	// so we first try to construct a File object. If it doesn't work
        	// try with a simple URL
        	String p = path.replace('/',File.separatorChar);
        	if( p.charAt(0)==File.separatorChar ) {
        		p = p.substring(1);
        	}
        	File f = new File(_fileSystem,p);
	        // Only existing files are returned as file URLs; anything else falls through to
	        // parsing the path as an absolute URL.
	        if( f.exists() ) {
	        	url = f.toURL();
	        }
        } catch (Exception ex) {
            throw new MalformedURLException(ex.getMessage());
        }
        if (url == null) {
            try {
                // Plain relative paths such as "/missing.xsp" have no protocol, so parsing fails
                // and null is returned.
                URL u = new URL(path);
                url = u;
            } catch (MalformedURLException ex) {
                // eat it
            }
        }
        return url;
    }

	/**
	 * Get the resource as an input stream instead of URL.
	 * Returns null if nothing is found.
	 */
    public InputStream getResourceAsStream( String path ) {
        // Every failure, including a missing resource, comes back as null, never as an exception.
        try {
            URL u = getResource(path);
            if (u == null)
                return null;
            else
                return u.openStream();
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public RequestDispatcher getRequestDispatcher( String path ) {
        throw new UnsupportedOperationException();
    }
        
    public RequestDispatcher getNamedDispatcher( String s ) {
        throw new UnsupportedOperationException();
    }

    public Servlet getServlet( String s ) throws ServletException {
        throw new UnsupportedOperationException();
    }

    public Enumeration getServlets() {
        throw new UnsupportedOperationException();
    }

    public Enumeration getServletNames() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#log(java.lang.String)
     */
    public void log( String msg ) {
        // Servlet log output goes to debug tracing only, so it is dropped when tracing is off.
        CoreLogger.get().traceDebugp( this, "log", msg );
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#log(java.lang.Exception, java.lang.String)
     */
    public void log( Exception ex, String msg ) {
        CoreLogger.get().traceDebugp( this, "log", msg, new Object[]{ex} );
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#log(java.lang.String, java.lang.Throwable)
     */
    public void log( String msg, Throwable th ) {
        CoreLogger.get().traceDebugp( this, "log", msg, new Object[]{th} );
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#getRealPath(java.lang.String)
     */
    public String getRealPath( String path ) {
        // The path is not checked, so ".." segments can resolve outside the root.
        File f = new File(_fileSystem, path);
        return f.getAbsolutePath();
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#getServerInfo()
     */
    public String getServerInfo() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#getInitParameter(java.lang.String)
     */
    public String getInitParameter( String name ) {
        return (String) _initParameters.get(name);
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#getInitParameterNames()
     */
    public Enumeration getInitParameterNames() {
        return _initParameters.keys();
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#getAttribute(java.lang.String)
     */
    public Object getAttribute( String name ) {
        return _attributes.get(name);
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#getAttributeNames()
     */
    public Enumeration getAttributeNames() {
        return _attributes.keys();
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#setAttribute(java.lang.String, java.lang.Object)
     */
    public void setAttribute( String name, Object object ) {
        _attributes.put( name, object );
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#removeAttribute(java.lang.String)
     */
    public void removeAttribute( String name ) {
        _attributes.remove(name);
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContext#getServletContextName()
     */
    public String getServletContextName() {
        return CONTEXT_NAME;
    }
    
    private void diagnostics() {
    	try {
	    	PrintStream out = Platform.getInstance().getOutputStream();
	    	out.println("-- DIAGNOSTICS ----------------------------------------------------------------");
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            out.println( cl );
            // The class's own loader is used when the thread has no context loader. The null
            // loader is printed before this fallback.
            if(null == cl) {
            	cl = getClass().getClassLoader();
            }
            InputStream is = null;
            URL defaultConfig = cl.getResource( "com/sun/faces/jsf-ri-config.xml" );
            out.println( defaultConfig );            
            out.println("javax.faces.CONFIG_FILES: ");
            String configFiles = (String) _initParameters.get("javax.faces.CONFIG_FILES");
            if(null != configFiles) {
            	for(StringTokenizer t=new StringTokenizer(configFiles,","); t.hasMoreTokens();) {
            		out.println("          " + t.nextToken());
            	}
            	// Resolves the built-in default configuration, not the listed files. It runs only
            	// when CONFIG_FILES is set, and a missing default URL throws, which the catch
            	// below absorbs.
            	out.println( FileLocator.resolve(defaultConfig));
            }
            Enumeration<URL> webXMLs = cl.getResources( "META-INF/faces-config.xml" );            
            for (; webXMLs.hasMoreElements();) {
            	URL url = webXMLs.nextElement();
                out.println( url);
                out.println( FileLocator.resolve(url));
            }
            webXMLs = cl.getResources( "WEB-INF/faces-config.xml" );            
            for (; webXMLs.hasMoreElements();) {
                out.println( webXMLs.nextElement());
            }
	    	out.println("-------------------------------------------------------------------------------");
    	}catch(Exception ex) {
    		// Errors are only traced, and an error ends the output partway through.
    		if(CoreLogger.get().isTraceDebugEnabled()) {
    			CoreLogger.get().traceDebugp( this,"diagnostics", ex, ex.getLocalizedMessage());
    		}
    	}
    }
        
    protected URL getLocalResource( String path ) throws MalformedURLException {
   		// Prefers the thread's context class loader, since it may see resources that this class's
   		// own loader does not.
   		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if(null == cl) {
			cl = getClass().getClassLoader();
		}
		return cl.getResource(path);
    }

}
