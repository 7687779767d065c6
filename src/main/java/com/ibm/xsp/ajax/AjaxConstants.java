package com.ibm.xsp.ajax;

/*
 * Constants for the AJAX behavior.
 */
public interface AjaxConstants {
    
    /**
     * Path has no leading or trailing slash.
     */
    public static final String HTML_RESOURCES = "ajax/resources";
    
    // Prefix added to all the AJAX fields in the inputs
    public static final String FIELD_PREFIX = "FF_";

}
