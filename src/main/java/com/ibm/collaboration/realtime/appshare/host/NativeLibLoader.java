package com.ibm.collaboration.realtime.appshare.host;

import java.util.MissingResourceException;

/**
 * Provides localized loading of native libraries  
 */
public interface NativeLibLoader 
{
     
    /**
     * Key names used to look up the native library and executable resources.
     */
    public final static String APPSHARE_LIBRARY_KEY = "AppShareLibrary";

    public final static String APPSHARE_EXECUTABLE_KEY = "AppShareExecutable";

    /**
     * Throws UnsatisfiedLinkError when the library cannot be linked and MissingResourceException
     * when its resource cannot be found.
     */
    public void loadNativeLib(String libFileName) 
    throws UnsatisfiedLinkError, MissingResourceException;
    
	/**
		This method will install a native executable for subsequent
		operation by Java code
		@param resName The name identifying the executable
		@param altLoc Supplies an alternate directory in which
			the executable resides
		@return a fully qualified path identifying the newly installed
			executable file	
	*/
    public String installNativeExecutable (String resName, String altLoc);
}
