package com.ibm.xsp.model;

import javax.faces.model.DataModel;

/**
 *
 * Creates a datamodel for an object 
 */
public interface DataModelFactory {
    /**
     * Wraps an arbitrary value in a DataModel that repeat controls can iterate.
     */
    public DataModel createDataModel(Object data);
}
