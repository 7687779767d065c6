package com.ibm.designer.runtime.domino.adapter;

import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletRequestAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpServletResponseAdapter;
import com.ibm.designer.runtime.domino.bootstrap.adapter.HttpSessionAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;

/**
 * Base class for a service plugged into an LCDEnvironment. Subclasses must supply getModules and
 * doService; every other hook has a no-op default.
 */
public abstract class HttpService {
	private LCDEnvironment parent;
	
	public HttpService(LCDEnvironment parent) {
		this.parent = parent;
	}
	
	public LCDEnvironment getEnvironment() {
		return this.parent;
	}
	
	/**
	 * Default priority for every service is 0; subclasses override it to return another value.
	 */
	public int getPriority() {
		return 0;
	}
	
	/**
	 * Allows the service to refresh any settings.
	 */
	public void refreshSettings() {
	}
	
	/**
	 * Indicates if the url is a request aimed at the XPages
	 * 		
	 * @return true if this is a XPage request, false otherwise
	 */
	public boolean isXspUrl(String url, boolean isWebRequest) {
		// By default no URL is claimed as an XPages request, whatever the isWebRequest flag.
		return false;
	}

	/**
	 * tells all modules of this service that the service is being destroyed
	 */
	public void destroyService() {
		// Modules are gathered into a fresh list first, so destroyModule runs on a snapshot rather
		// than on the service's own collection.
		ArrayList<ComponentModule> all = new ArrayList<ComponentModule>();
		getModules(all);

		for (ComponentModule m:all) {
			m.destroyModule();
		}
	}
	
	/**
	 * Checks if any asynchronous tasks have exceeded the time.
	 *  
	 * @param time time of call to check from
	 */
	public void checkTimeout(long time) {
		// no checking in general
	}
	
	/** adds the modules of this service to the given list **/
	public abstract void getModules(List<ComponentModule> modules);
	/** command sent to the service **/
	public Object tellCommand(String cmd) {
		// Unknown or unsupported commands yield null by default.
		return null;
	}
	/** Checks if an optional method check should be disabled for the servlet path **/
	public boolean disableHttpMethodCheck(String servletPath, int method){
		// By default the method check stays enabled for every servlet path.
		return false;
	}
	/**
	 * Performs a service request for the path.
	 * @throws IOException 
	 * @throws ServletException 
	 */
	public abstract boolean doService(String pathInfo, String contextPath, HttpSessionAdapter session, HttpServletRequestAdapter request, HttpServletResponseAdapter response) throws ServletException, IOException;
}
