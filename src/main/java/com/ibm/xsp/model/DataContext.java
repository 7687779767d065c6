package com.ibm.xsp.model;

/**
 * Data access context
 */
public interface DataContext extends DataPublishingObject {

    /**
     * Get the scope variables used by this data context
     * @return array of variables
     */
    public String[] getVars();

    /**
     * Determines whether the data context is read-only or not
     * @return true if the data context is read-only, else false
     */
    public boolean isReadOnly();
}
