package com.ibm.collaboration.realtime.appshare;

import java.util.List;

/**
 * The WindowSelector determines the list of running applications
 * provides the interface for the host to select it's sharing source.
 * 
 */
public interface WindowSelector
{
  /**
   * @return the list of running applications that the host can choose
   * from to share.
   */
  public List<WindowInfo> getWindowList();
  
  /**
   * Add a listener to receive updates about when a program is added or removed
   * from the list.  If this program is already known it will not be added.
   * @param listener the listener to add
   */
  public void addListener(WindowListListener listener);
  
  /**
   * Remove a listener that will no longer receive updates about a program.
   * @param listener the listener to remove
   */
  public void removeListener(WindowListListener listener);
  
  
  /**
   * Places an non-modal overlay over the specified program for highlighting.
   * @param wi program handle
   */
  public void highlightWindow(int wi);
  
  /**
   * Removes any overlay over any program
   */
  public void unHighlightWindow();
}
