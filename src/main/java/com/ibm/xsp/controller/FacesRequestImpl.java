package com.ibm.xsp.controller;

import java.net.MalformedURLException;
import java.security.Principal;
import java.util.Hashtable;

// =============================================================================
//
// public class FacesRequestImpl
// 
// =============================================================================
@SuppressWarnings("unchecked")
public class FacesRequestImpl implements FacesRequest {

    // Constructor
    public FacesRequestImpl( String viewId, String method ) throws MalformedURLException {
        // Neither argument is checked; null view ids or methods are stored as given.
        _viewId = viewId;
        _method = method;
        // Both tables start empty and are raw Hashtables, so null keys or values throw
        // NullPointerException on put.
        _parameters = new Hashtable();
        _attributes = new Hashtable();
    }

    // FacesRequest Impl
    public Hashtable getParameters() {
        // Returns the live table rather than a copy, which is how callers fill in parameters
        // before the request is processed.
        return _parameters;
    }

    // FacesRequest Impl
    public Hashtable getAttributes() {
        return _attributes;
    }

    // FacesRequest Impl
    public String getViewId() {
        return _viewId;
    }

    // FacesRequest Impl
    public String getMethod() {
        return _method;
    }
    
    // FacesRequest Impl
    public String getLocalUser() {
        // TODO: Add support for the setUserTask
        return null;
    }

    // FacesRequest Impl
    public boolean isUserInRole( String role ) {
        // TODO: Add support for the roles
        return false;
    }

    // FacesRequest Impl
    public Principal getUserPrincipal() {
        // TODO: Add support for the principal
        return null;
    }

    // Memebrs
    private String _viewId;
    /**
     * The value is not checked against POST or GET.
     */
    private String _method;      // GET or POST
    private Hashtable _parameters; // Key/Value pairs
    private Hashtable _attributes; // Key/Value pairs
}

// ===================================================================
// End of the File
// ===================================================================
