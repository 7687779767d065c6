package com.ibm.xsp.controller;

// TODO Additional methods and complete implementation
public interface FacesResponse {
    /**
     * Methods for the response side of a local request.
     */
    public String getUserAgent();
    public String getContentType();
}

// ===================================================================
// End of the File
// ===================================================================
