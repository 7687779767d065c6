/*
 * Loads the native library once per class loader and initializes it, then passes it a string table
 * when one was supplied.
 */
package com.ibm.sametime.appshare.host.windows;

import com.ibm.collaboration.realtime.appshare.host.NativeLibLoader;
import com.ibm.collaboration.realtime.appshare.host.NativeLibrary;

import java.util.Hashtable;
import java.util.MissingResourceException;

public class WindowsLibLoader implements NativeLibLoader
{
	private final Hashtable<String, String> strings;

	/**
	 * Static, so once any instance has loaded the library, later loadNativeLib calls on every
	 * instance do nothing.
	 */
	static boolean isLoaded = false;
	
	public WindowsLibLoader(Hashtable<String, String> stringTable)
	{
    strings = stringTable;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.appshare.host.NativeLibLoader#loadNativeLib(java.lang.String)
	 */
	public void loadNativeLib(String filePath) throws UnsatisfiedLinkError, MissingResourceException
	{
	  // Make sure the library is only loaded once.
	  if (!isLoaded) {
		  System.loadLibrary("Native");
		  NativeLibrary lib = new WindowsNativeLibrary();
	    lib.initLibrary();

	    if (strings != null) {
	    	lib.initStringTable(strings);
	    }
	    
	    // Set only after loading and init finish, so if either one throws, a later call tries
	    // again.
	    isLoaded = true;
	  }
	}

	@Override
	public String installNativeExecutable(String name, String version)
	{
		return null;
	}

}
