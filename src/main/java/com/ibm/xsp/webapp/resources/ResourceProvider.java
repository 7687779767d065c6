/*
 * Contract for looking up a Resource by request path, where null means the path is not handled
 * here. It also shares HTTP header names, a cache parameter name, a default encoding and default
 * expiry durations, where 86400000 ms is one day.
 */
package com.ibm.xsp.webapp.resources;

import javax.servlet.http.HttpServletRequest;

public interface ResourceProvider {

    public static final String PARAM_CACHE = "cache";
    public static final String IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String LAST_MODIFIED  = "Last-Modified";
    public static final String EXPIRES  = "Expires";
    
    public static final String DEFAULT_ENCODING = "UTF-8";
    
    // Default expiration time of resources
    public static final long DEFAULT_GLOBAL_EXPIRES = 86400000L*10; // 10 day in millis  
    public static final long DEFAULT_MODULE_EXPIRES = 86400000L*10; // 10 day in millis  
    
    public Resource getResource(HttpServletRequest request, String path); 
}
