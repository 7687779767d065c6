/*
 * Checked exception signalling that an authenticated session is required; it can carry an optional
 * detail message.
 */
package com.ibm.collaboration.realtime.appshare.connection;

/**
 * Signals that an authenticated session is required.
 */
public class AuthenticationRequiredException extends Exception
{
    private static final long serialVersionUID = 9072479204244768390L;

    public AuthenticationRequiredException()
    {
        super();
    }
    
    public AuthenticationRequiredException(String message)
    {
        super(message);
    }
}
