package com.ibm.xsp.controller;

import com.ibm.xsp.FacesExceptionEx;

import javax.servlet.ServletContext;

// =============================================================================
//
// public interface FacesControllerFactory
// 
// =============================================================================
// Factory for the controller of the JSF processing
public interface FacesControllerFactory {

    // Create a controller for an application specified by its ServletContext
    public FacesController createFacesController(ServletContext servletConfig) 
                                                                throws FacesExceptionEx;
}

// ===================================================================
// End of the File
// ===================================================================
