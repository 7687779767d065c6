package com.ibm.xsp.resource;

/**
 * Resource interface.
 */
public interface Resource {

    /**
     * Whether or not this Resource should be included in the view.
     */
    public boolean isRendered();
    /**
     * Implementations decide whether the resource appears in the view.
     */
    public void setRendered(boolean rendered);
    
}
