package com.ibm.xsp.util;

/**
 * Helper interface to define components which can delegate some of their functionality
 * to a different or a proxy object.
 * <p>
 * Components implementing this interface are composed of a delegated object
 * responsible of implementing some of their functionality.
 * </p>
 */
public interface Delegator {
    
    /**
     * Gets the underlying delegate object.
     */
    public Object getDelegate();
}
