package com.ibm.xsp.application;

import javax.faces.application.ApplicationFactory;

/**
* Extended Application factory
*/
public abstract class ApplicationFactoryEx extends ApplicationFactory {
    
    private boolean _initCompleted = false;

    /**
     * Marks the application initialization as completed.
     */
    public void initCompleted() {
        // One-way switch: once set, the factory starts wrapping applications, and nothing here
        // resets it.
        _initCompleted = true;
    }

    protected boolean isInitCompleted() {
        return _initCompleted;
    }
}
