/*
 * Creates controllers for an application; each call returns a new controller that is not yet
 * initialized, so the caller must invoke init before using it.
 */
package com.ibm.xsp.controller;

import com.ibm.xsp.FacesExceptionEx;

import javax.servlet.ServletContext;

// ===================================================================
//
//public class FacesControllerFactoryImpl
// 
// ===================================================================
public class FacesControllerFactoryImpl  implements FacesControllerFactory {

    // Constructor
    public FacesControllerFactoryImpl() {
    }
    
    // FacesControllerFactory Impkementation
    public FacesController createFacesController(ServletContext servletContext) 
                                                                throws FacesExceptionEx{
        // A ServletContext is required even though the controller is built without it; null is
        // rejected with IllegalArgumentException.
        if( servletContext==null )
            throw new IllegalArgumentException();
        return new FacesControllerImpl();
    }
}

// ===================================================================
// End of File
// ===================================================================
