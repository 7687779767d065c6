package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.CaptureArea;

/**
 * Host-side tracker of one shared application window. Callers should treat
 * getCurrentlyTrackedCaptureArea as last known state, since it may stay non-null after doNotTrack.
 */
public interface AppTracker {
  
  /**
   * Request that the application tracker prepare to track the target application.  The application has 
   * the specified process ID and is showing the specified window.  This method may take some time to 
   * return.  Once it does, the returned capture area indicates what is currently being tracked.
   * 
   * @param processID
   *            The process ID of the application that should be tracked
   * @param targetWindowID
   *            The window handle being displayed by the desired application.
   * @return the currently tracked capture area, possibly already set the requested value  
   */
  CaptureArea prepareToTrack(int processID, int targetWindowID);
  
  /**
   * Get the currently tracked capture area.  Possibly non-null even after a call to doNotTrack.
   * 
   * @return the currently tracked capture area, possibly null
   */
  CaptureArea getCurrentlyTrackedCaptureArea();
  
  /**
   * Stop tracking the currently tracked application.
   */
  void doNotTrack();
  
  
  /**
   * @return the update
   */
  Update getUpdate();
}
