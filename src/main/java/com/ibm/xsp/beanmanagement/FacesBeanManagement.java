/*
 * Keeps a registry that maps a scope name to its bean manager, and the constructor fills it with
 * the four standard scopes. Callers look managers up by scope string and can add or replace
 * entries through register.
 */
package com.ibm.xsp.beanmanagement;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the defined application beans and data containers.
 * <p>
 * This class register and manages the {@link FacesBeanManager} instances referenced by
 * the application model.
 * </p>
 */
public class FacesBeanManagement {

	private Map<String, FacesBeanManager> _managers = new HashMap<String, FacesBeanManager>();
	
	/**
	 * Scope names
	 */
	public static final String SCOPE_APPLICATION	= "application";
	public static final String SCOPE_SESSION	= "session";
	public static final String SCOPE_VIEW		= "view";
	public static final String SCOPE_REQUEST	= "request";
	
	/**
	 * Constructor
	 */
	public FacesBeanManagement() {
	    // The scope keys are the string constants above, so lookups must use exactly these names,
	    // such as "session".
	    register(SCOPE_APPLICATION, new ApplicationBeanManager());
	    register(SCOPE_SESSION, new SessionBeanManager());
	    register(SCOPE_VIEW, new ViewBeanManager());
	    register(SCOPE_REQUEST, new RequestBeanManager());
	}
	
	// ================================================================
	// Bean management
	// ================================================================
	
	public void register(String scope, FacesBeanManager manager) {
	    // Registering a scope that already exists replaces its manager, so a custom manager can
	    // override a built-in one.
	    _managers.put(scope, manager);
	}
	public FacesBeanManager getBeanManager(String scope) {
	    // Returns null for an unknown scope name, and for every name once releaseManagers has run.
	    return _managers.get(scope);
	}
	public FacesBeanManager getApplicationScope() {
		return getBeanManager(SCOPE_APPLICATION);
	}
	public FacesBeanManager getSessionScope() {
		return getBeanManager(SCOPE_SESSION);
	}
	public FacesBeanManager getRequestScope() {
		return getBeanManager(SCOPE_REQUEST);
	}
    
	// ================================================================
	// Release
	// ================================================================
	
	public void releaseManagers() {
		// Empties the registry, so every lookup returns null until register is called again. The
		// constructor's defaults are not restored.
		_managers.clear();
	}
}
