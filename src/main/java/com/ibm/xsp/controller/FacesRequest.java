/*
 * Describes a request built in process rather than from HTTP, carrying its view id, method,
 * parameters, attributes and user identity; the controller wraps it in a local servlet request
 * when the context is a LocalServletContext.
 */
package com.ibm.xsp.controller;

import java.security.Principal;
import java.util.Hashtable;

// =============================================================================
//
// public interface FacesRequest
// 
// =============================================================================
// Interface identifying a local request
public interface FacesRequest {

    // Request methods
    public final static String POST = "POST";
    /**
     * getMethod is expected to return one of these two constants.
     */
    public final static String GET  = "GET";
    
    public Hashtable    getParameters();
    public Hashtable    getAttributes();
    public String       getViewId();
    public String       getMethod(); // GET, POST
    public String       getLocalUser();
    public boolean      isUserInRole( String role );
    public Principal    getUserPrincipal();
}

// ===================================================================
// End of the File
// ===================================================================
