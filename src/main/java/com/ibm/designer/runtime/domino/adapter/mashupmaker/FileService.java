/*
 * Serves one FileModule under a single URL prefix. A subclass supplies the module through
 * initModule, which initializes the module and normalizes the prefix. A null prefix falls back to
 * the module name, a leading slash is added and one trailing slash is removed, so "apps/" becomes
 * "/apps". doService then forwards matching paths to the module, split at the prefix into
 * servletPath and pathInfo, and returns false for all other paths.
 */
package com.ibm.designer.runtime.domino.adapter.mashupmaker;

import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.adapter.HttpService;
import com.ibm.designer.runtime.domino.adapter.LCDEnvironment;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletRequestAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletResponseAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpSessionAdapter;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;

public class FileService extends HttpService { 

	private FileModule module;
	private String matchPath;
	
    public FileService( LCDEnvironment env ) {
    	super(env);
    }
    
    protected void initModule( FileModule module, String matchPath ) {
    	this.module = module;
    	module.initModule();
    	
    	if( matchPath==null ) {
    		matchPath = module.getModuleName();
    	}
    	
    	if( !matchPath.startsWith("/") ) {
    		matchPath = "/" + matchPath;
    	}
    	if( matchPath.endsWith("/") ) {
    		matchPath = matchPath.substring(0,matchPath.length()-1);
    	}
    	this.matchPath = matchPath;
    }
    
    public String getMatchPath() {
    	return matchPath;
    }
    
	public void getModules( List<ComponentModule> list ) {
		list.add(module);
	}

	
	public boolean doService( String contextPath, String path, HttpSessionAdapter session, HttpServletRequestAdapter request, HttpServletResponseAdapter response ) throws ServletException, IOException {
    	// With prefix /apps and context /ctx, the path /apps/x.html gives servletPath /ctx/apps
    	// and pathInfo /x.html. The path /apps gives an empty pathInfo, and /appsx does not match.
    	if( path.equals(matchPath) || path.startsWith(matchPath+"/") ) {
    		// We have a module service
    		String servletPath = contextPath+matchPath;
    		String pathInfo = path.substring( matchPath.length() );
    		module.doService( servletPath, pathInfo, session, request, response );
    		return true;
    	}
    	return false;
    }
}
