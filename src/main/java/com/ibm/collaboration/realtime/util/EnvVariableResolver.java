/*
 * Turns a string written as ${NAME} into the value of environment variable NAME and passes any
 * other string back unchanged. isSystemEnvVariable checks for the wrapper, resolveEnvVariables
 * strips it, and getSystemEnvVariable combines the two with System.getenv.
 */
package com.ibm.collaboration.realtime.util;

public class EnvVariableResolver
{
    public static final String ENV_PREFIX = "${";
    public static final String ENV_SUFFIX = "}";

    private EnvVariableResolver()
    {
        // prevent instantiation
    }

    public static String getSystemEnvVariable( String source )
    {
        if ( isSystemEnvVariable(source))
        {
            String envVar = resolveEnvVariables(source);
            String ret = null;
            // For "${}" the stripped name is empty, so the lookup is skipped and null is returned.
            if(envVar!=null && envVar.length()>=1)
            {
                try
                {
                    // This will throw a SecurityException if a security manager denies access to the environment.
                    ret = System.getenv(envVar);
                }
                catch(SecurityException e)
                {
                    e.printStackTrace();
                }
            }
            // The result is null when the variable is unset or access was denied.
            return ret;
        } else
        {
            return source;
        }

    }
    
    public static String resolveEnvVariables( String source )
    {
        if(source==null || source.length()<1)
        {
            return null;
        }
        
        // Removes two leading characters and one trailing character without checking them, so
        // "${HOME}" gives "HOME"; callers check the form first with isSystemEnvVariable.
        return source.substring(ENV_PREFIX.length(), source.length() - ENV_SUFFIX.length());
    }

    public static boolean isSystemEnvVariable( String source )
    {
        boolean isMatch = false;

        if ( source.startsWith(ENV_PREFIX) && source.endsWith(ENV_SUFFIX))
                isMatch = true;

        return isMatch;
    }
}
