/*
 * Error thrown to signal denied access, optionally naming the resource. As an Error it passes
 * through catch blocks for Exception. getResource returns null when no resource was given.
 */
package com.ibm.xsp.acl;

public class NoAccessSignal extends Error {

    private static final long serialVersionUID = 1L;
    
    private String _resource; 
    public NoAccessSignal() {}
    public NoAccessSignal(String resource) {
        _resource = resource;
    }
    public NoAccessSignal(Throwable cause) {
        super(cause);
    }
    public NoAccessSignal(Throwable cause,String resource) {
        super(cause);
        _resource = resource;
    }
    
    public String getResource() {
        return _resource;
    }
}
