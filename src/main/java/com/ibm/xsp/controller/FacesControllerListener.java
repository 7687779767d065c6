/*
 * Receives the controller's notifications, once when initialization completes and once when the
 * controller is destroyed.
 */
package com.ibm.xsp.controller;

// =============================================================================
//
// public interface FacesControllerListener
// 
// =============================================================================
public interface FacesControllerListener {

    // Events
    public void controllerInitialized( FacesControllerEvent event );
    /**
     * With FacesControllerImpl this runs after the controller's fields are cleared, so its getters
     * return null at this point.
     */
    public void controllerDestroyed( FacesControllerEvent event );

}

// ===================================================================
// End of the File
// ===================================================================
