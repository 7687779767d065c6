/*
 * Forwards library setup and the string table to static native methods; WindowsLibLoader calls
 * initLibrary first, then initStringTable only when a table exists.
 */
package com.ibm.sametime.appshare.host.windows;

import com.ibm.collaboration.realtime.appshare.host.NativeLibrary;

import java.util.Hashtable;

public class WindowsNativeLibrary implements NativeLibrary
{	
	public void initLibrary()
	{
		nativeInitLibrary();		
	}

	public void initStringTable(Hashtable<String, String> table)
	{
		nativeInitStringTable(table);
	}
	
	public static native void nativeInitLibrary();

	public static native void nativeInitStringTable(Hashtable<String, String> table);
}
