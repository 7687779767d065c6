/*
 * Carries a controller notification, either initialization or destruction, from the controller
 * that fired it to its listeners.
 */
package com.ibm.xsp.controller;

import java.util.EventObject;

// =============================================================================
//
// public class FacesControllerEvent
// 
// =============================================================================
public class FacesControllerEvent extends EventObject {
    
    private static final long serialVersionUID = -5690370926624398073L;
        
    // Types of events
    public final static int INIT        = 1;
    public final static int DESTROY    = 2;

    // Construcotr
    public FacesControllerEvent( Object source, int type ) {
        super(source);
        // Only INIT and DESTROY are accepted; any other code, such as 0 or 3, raises
        // IllegalArgumentException, so getType always returns one of the two values.
        if( type!=INIT && type!=DESTROY )
            throw new IllegalArgumentException();
        _type = type;
    }
    
    // Accessors
    public int getType() {
        return _type;
    }
    
    // Members
    private int _type;
}

// ===================================================================
// End of the File
// ===================================================================
