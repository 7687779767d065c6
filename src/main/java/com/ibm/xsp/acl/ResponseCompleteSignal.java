package com.ibm.xsp.acl;

/**
 * Signal used by the web framework to indicate that a response is complete.
 * <p>
 * The caller should immediately abort the current processing and return back to the client.  
 * </p>
 */
public class ResponseCompleteSignal extends Error {

    /**
     * As an Error, this signal passes through catch (Exception) blocks on its way up.
     */
    private static final long serialVersionUID = 1L;
    
    private String _resource; 
}
