/*
 * Wraps the native call that fills in a shared window's position and mode for a given sharing type
 * and handle.
 */
package com.ibm.sametime.appshare.host.windows;

import com.ibm.collaboration.realtime.appshare.host.WindowLocationUpdate;

public class NativeApplicationTracker
{
	public NativeApplicationTracker()
	{
	}

	public WindowLocationUpdate getWindowLocationUpdate(int sharingType, int handle)
	{
		WindowLocationUpdate update = new WindowLocationUpdate();
		// The native method writes into the fresh object's fields, and the object is then returned
		// as is.
		nativeGetWindowLocationUpdate(sharingType,handle,update);
		return update;
	}

	public native static void nativeGetWindowLocationUpdate(int sharingType, int handle, WindowLocationUpdate update);
}
