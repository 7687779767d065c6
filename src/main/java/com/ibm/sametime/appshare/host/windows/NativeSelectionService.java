/*
 * Backs window and monitor selection with native calls: listing windows and monitors, highlighting
 * a choice, bringing a window forward and keeping one shared frame. Each list method first has
 * native code build a list and return its size. It then reads the entries by index, so those reads
 * depend on the create call that came before.
 */
package com.ibm.sametime.appshare.host.windows;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;
import com.ibm.collaboration.realtime.appshare.host.SelectionServices;
import com.ibm.collaboration.realtime.appshare.host.WindowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements SelectionServices.
 */
public class NativeSelectionService implements SelectionServices
{

  /**
   * -1 means no shared frame exists, and any negative value makes createSharedFrame ask native
   * code for a new one.
   */
  private int sharedFrameHandle;

  public NativeSelectionService(){
	  sharedFrameHandle = -1;
  }
  
  public void bringWindowToFront(int hwnd)
  {
    nativeBringWindowToFront(hwnd);
  }

  public int createSharedFrame(boolean topMost)
  {
	  // While a frame is cached, its handle is returned even if topMost differs, so topMost only
	  // takes effect on the first call after construction or deletion.
	  if(sharedFrameHandle < 0)
	  {
	      sharedFrameHandle = nativeCreateSharedFrame(topMost);
	  }
	  return sharedFrameHandle;
  }
  
  public void deleteSharedFrame(int handle)
  {
      nativeDeleteSharedFrame(handle);
      // Cleared whichever handle was passed, so the next createSharedFrame call builds a new
      // frame.
      sharedFrameHandle = -1;
  }
  
  public void selectWindow(int hwnd)
  {
    nativeHighlightWindow(hwnd);
  }

  public void deselectWindow()
  {
    nativeUnhighlightWindow();
  }

  public List<WindowInfo> getWindowList()
  {
    List<WindowInfo> result = new ArrayList<WindowInfo>(16);
    // If a runtime exception occurs partway through, it is printed and the windows read so far are
    // returned, so callers may get a partial or empty list.
    try {
      int numWindows = nativeCreateWindowList();
      for (int i=0;i<numWindows;i++) {
	int handle = nativeGetWindowHandle(i);
	String title = nativeGetWindowTitle(i);
	byte[] icon = nativeGetWindowIcon(i);
	result.add(new WindowInfo(handle,title,icon));
      }
    } 
    catch (RuntimeException e) 
    {
      e.printStackTrace();
    }
    return result;
  }

  public List<MonitorInfo> getMonitorList()
  {
    List<MonitorInfo> result = new ArrayList<MonitorInfo>(10);
    try
    {
      int numMonitors = nativeCreateMonitorList(); 
      for (int i=0;i<numMonitors;i++) {
	MonitorInfo monitor = new MonitorInfo(); 
	monitor.name = nativeGetMonitorInfo(i, monitor);
	result.add(monitor);
      }
    }  
    catch (RuntimeException e) 
    {
      e.printStackTrace();
    }   
    finally 
    {
      // Runs after success or failure, so the native monitor list is released either way.
      nativeDeleteMonitorList();
    }
    return result;
  }
  
  public void highlightMonitor(int monitorHandle, boolean showPrimaryCursor)
  {
	nativeHighlightMonitor(monitorHandle, showPrimaryCursor);
  }
	  
  public void unHighlightMonitor()
  {
    nativeUnhighlightMonitor();
  }
      
  public native static int nativeCreateWindowList();

  public native static int nativeGetWindowHandle(int index);

  public native static String nativeGetWindowTitle(int index);

  public native static byte[] nativeGetWindowIcon(int index);

  public native static void nativeBringWindowToFront(int hwnd);

  public native static int nativeCreateSharedFrame(boolean topMost);
  
  public native static int nativeDeleteSharedFrame(int handle);

  public native static void nativeHighlightWindow(int hwnd);

  public native static void nativeUnhighlightWindow();

  public native static void nativeHighlightMonitor(int hMonitor, boolean showPrimaryCursor);

  public native static void nativeUnhighlightMonitor();

  public native static int nativeCreateMonitorList();

  public native static String nativeGetMonitorInfo(int index, MonitorInfo monitor);

  public native static void nativeDeleteMonitorList();
}
