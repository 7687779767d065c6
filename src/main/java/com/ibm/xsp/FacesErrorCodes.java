package com.ibm.xsp;

/**
 * Utility class holding the error codes of the Faces module.
 */
public class FacesErrorCodes {
    /**
     * Error code prefix for the Faces module.
     */
    public static final String CLFAD  = "CLFAD";

    /**
     * Unnamed problem.
     */
    public static final int E0000_UNNAMED_PROBLEM = 0;
    
    /**
     * A parameter references a database name where this is not allowed.
     */
    public static final int E0382_PARAM_DATABASENAME_NOT_ALLOWED = 382;

    /**
     * A parameter contains an invalid database name.
     */
    public static final int E0383_PARAM_DATABASENAME_ERROR = 383;
    
    /**
     * Pads the number with leading zeros to at least four digits, then appends "E". For example,
     * prefix CLFAD and 382 give "CLFAD0382E". Longer numbers are kept whole.
     */
    public static String toErrorCode(String prefix, int code) {
        String ecid = Integer.toString(code);
        while(ecid.length()<4) {
            ecid = '0'+ecid;
        }
        return prefix+ecid+"E";
    }
}
