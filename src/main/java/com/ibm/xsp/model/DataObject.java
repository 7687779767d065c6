package com.ibm.xsp.model;

/**
 * Data access interface.
 */
public interface DataObject  {

    /**
     * Get the data value
     * 
     * @return the data value
     */
    public Object getValue(Object dataObject);

    /**
     * Set the data value
     */
    public void setValue(Object dataObject, Object value);

    /**
     * Returns the type of the data
     * 
     * @return the data type
     */
    public Class<?> getType(Object dataObject);

    /**
     * Determines whether the data is read-only or not
     * 
     * @return true if the data context is read-only, else false
     */
    public boolean isReadOnly(Object dataObject);
}
