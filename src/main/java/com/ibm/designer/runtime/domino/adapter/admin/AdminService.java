/*
 * Routes requests whose path is exactly /.admin or starts with /.admin/ to one AdminModule, which
 * the constructor creates and initializes at once. getModules adds that module to the caller's
 * list. doService returns false for any other path, so the caller can try other services.
 */
package com.ibm.designer.runtime.domino.adapter.admin;

import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.adapter.HttpService;
import com.ibm.designer.runtime.domino.adapter.LCDEnvironment;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletRequestAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletResponseAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpSessionAdapter;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;

public class AdminService extends HttpService { 

   	private AdminModule adminModule;
	
    public AdminService( LCDEnvironment env ) {
    	super(env);
    	
    	adminModule = new AdminModule(env,this);
    	adminModule.initModule();
    }

	public void getModules( List<ComponentModule> list ) {
		list.add(adminModule);
	}

	public boolean doService( String contextPath, String path, HttpSessionAdapter session, HttpServletRequestAdapter request, HttpServletResponseAdapter response ) throws ServletException, IOException {
		ComponentModule cm = getComponentModule(path);
		if( cm!=null ) {
			cm.doService(contextPath, path, session, request, response );
			return true;
		}
    	return false;
    }

	private ComponentModule getComponentModule( String path ) throws ServletException {
    	// The match needs an exact name or a following slash, so /.admin/x matches while
    	// /.administrator does not.
    	if( path.equals("/.admin") || path.startsWith("/.admin/") ) {
    		return adminModule;
    	}
    	
    	return null;
    }
}
