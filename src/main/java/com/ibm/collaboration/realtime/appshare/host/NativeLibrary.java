package com.ibm.collaboration.realtime.appshare.host;

import java.util.Hashtable;

/**
 * This is the definition of the native library utilities needed by several host packages.
 */
public interface NativeLibrary
{

	/**
	 * Initialize whatever native libraries are needed in order to use the other functions in this interface.
	 */
	public void initLibrary();

	/**
	 * Initialize all the needed strings in all the native libraries so that the native code
	 * does not require any localized string resources.
	 */
	public void initStringTable(Hashtable<String, String> stringTable);

}
