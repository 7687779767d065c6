package com.ibm.xsp.model;

/**
 * Object representation of a document. 
 */
public interface DocumentDataContainer extends DataContainer {

    /**
     * Get document representation.
     * @return the document
     */
    public Object getDocument();
}
