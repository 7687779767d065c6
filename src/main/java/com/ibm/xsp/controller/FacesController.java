/*
 * Defines the contract that drives one JSF application: a controller is initialized once with its
 * configuration, then for each request supplies a FacesContext, resolves the view id, restores or
 * creates the view, runs the lifecycle, renders and releases the context. beforeContextReleased is
 * the hook for work that must happen while the context is still alive, and destroy tears the
 * controller down. Registered FacesControllerListener objects are told when the controller is
 * initialized and destroyed.
 */
package com.ibm.xsp.controller;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.application.ViewHandlerEx;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.lifecycle.Lifecycle;

// =============================================================================
//
// public FacesController
// 
// =============================================================================

// This is the controller of the JSF processing
public interface FacesController {

    // Config files list parameter
    public final static String CONFIG_FILES_ATTR = "javax.faces.CONFIG_FILES";

    // Methods
    public  void            init(Object config)                         throws FacesExceptionEx;

    // Facelet context - do we really need it here? 
    public  FacesContext    getFacesContext(Object context,Object request,Object response) 
                                                                        throws FacesExceptionEx;

    // View Management
    public  String          getViewId(Object request,Object response)   throws FacesExceptionEx;     
    /**
     * Restores the view for viewId into the given context; the boolean tells whether a saved view
     * was found and restored.
     */
    public  boolean         restoreView( FacesContext context,String viewId)                    
                                                                        throws FacesExceptionEx;     

    // JSF Execution
    public  void            execute( FacesContext context )              throws FacesExceptionEx;
    /**
     * Renders the response for a context whose request phases have already been run by execute.
     */
    public  void            render( FacesContext context,UIViewRoot view)throws FacesExceptionEx;    
    public  void            release( FacesContext context )             throws FacesExceptionEx;
    
    // Called before the FacesContext is released
    public void beforeContextReleased( FacesContext context )           throws FacesExceptionEx;
    
    public  void            destroy()                                   throws FacesExceptionEx;
    
    // Get some of the objects
    public  ApplicationEx   getApplication();                   
    /**
     * Exposes the view handler as the extended type, which the controller requires of the
     * application.
     */
    public  ViewHandlerEx   getViewHandler();                   
    public  Lifecycle       getLifecycle();

    // Runtime Listeners
    public  void            addControllerListener( FacesControllerListener listener );
    public  void            removeControllerListener( FacesControllerListener listener );
}
