package com.ibm.rtccore.connection.httpclient;

import org.apache.commons.httpclient.HttpMethod;

/**
 * Plain holder with public mutable fields; statusCode stays 0 and the other references stay null
 * until a caller sets them.
 */
public class LoginResult {

    /**
     * status code of login
     */
    public int statusCode = 0;

    /**
     * full method object that was used for login
     */
    public HttpMethod method;

    /**
     * exception that occurred during login, null in case of no error
     */
    public Exception executionException;

    /**
     * state variable saying if some token handling is needed
     */
    public boolean tokenHandlingNeeded = false;

    public LoginResult() {
    }
}
