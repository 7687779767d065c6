/*
 * Declares the native window, focus and Notes-installation operations that each platform
 * implements, and hands out one implementation chosen at runtime. getNotesBootstrap picks the
 * Win32 or GTK class by SWT platform name, or the Mac class by OS, creates it by reflection and
 * caches it for later calls.
 */
package com.ibm.workplace.noteswc;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public abstract class NotesBootstrap
{
	public abstract int addToPath(String newPath);
	
	public abstract int setParent(int childHandle, int parentHandle);
	
	public abstract int setFocus(int handle);

	public abstract boolean showWindow(int handle, int i);
	
	public abstract Point getWindowSize(int windowHandle);

	public abstract String getNotesPath();

	public abstract boolean isNotesClientSupportedVersion();
	
	public abstract boolean isNotesClientInstalled();

	private static NotesBootstrap _singleton;
	
	/**
	 * Returns null on any other platform or when loading or instantiating fails. Null is not
	 * cached, so each later call tries again. The win32 and gtk tests run before the OS test.
	 */
	public static NotesBootstrap getNotesBootstrap()
	{
		if(_singleton!=null)
			return _singleton;

		try 
		{
			if(SWT.getPlatform().equals("win32"))
			{
				Class<?> c = Class.forName("com.ibm.workplace.noteswc.win32.NotesBootstrapWin32");
				_singleton= (NotesBootstrap) c.newInstance();
				return _singleton;
			}
			
			else if(SWT.getPlatform().equals("gtk"))
			{
				Class<?> c = Class.forName("com.ibm.workplace.noteswc.linux.NotesBootstrapGTK");
				_singleton= (NotesBootstrap) c.newInstance();
				return _singleton;
			}
			
			else if (Platform.getOS().equalsIgnoreCase(Platform.OS_MACOSX))
			{
				Class<?> c = Class.forName("com.ibm.workplace.noteswc.macosx.NotesBootstrapMac");
				_singleton= (NotesBootstrap) c.newInstance();
				return _singleton;
			}			
		} 
		catch (ClassNotFoundException e) 
		{
			return null;
		} 
		catch (IllegalAccessException e) 
		{
			return null;
		} 
		catch (InstantiationException e) 
		{
			return null;
		}
		return null;
	}

	public abstract boolean canNotesProcessRequest();
	
	public abstract int getControlHandle(Control control);
}
