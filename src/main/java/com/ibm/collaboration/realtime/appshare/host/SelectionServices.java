package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;

import java.util.List;

/**
 * Used by the Selector implementations
 * 
 * Implementors can do the following: -
 * 
 * <p>
 * # List all shared-able windows available on the current UI desktop.
 * <p>
 * # Select the current shared window that should be in context of a running share session.
 * <p>
 * # De-select the current share window.
 * <p>
 * # Bring any application window on the screen to front to accept user input.
 * <p>
 * # Create a shared frame or window that is seen by the end user as the current window being
 * shared.
 * <p>
 * # Cleanup or destroy the shared window once the sharing session ends.
 * <p>
 * # List the available monitors.
 * <p>
 * # Highlight any monitor as required by an user using the monitor selector in the main UI.
 */
public interface SelectionServices
{
    /**
     * Get all available sharing-able windows.
     * 
     * @return List of type
     *         <code>com.ibm.collaboration.realtime.appshare.host.WindowInfo</code> .
     */
    public List<WindowInfo> getWindowList();

    /**
     * Changes the share context to WINDOW. This method is called initially to set the window that
     * is shared. It may be subsequently called to change the window that is shared.
     * 
     * @param windowHandle - Window Handle returned by the native Windowing System.
     */
    public void selectWindow(int windowHandle);

    /**
     * Deselect any window selection.
     */
    public void deselectWindow();

    /**
     * Bring window with the window handle to front.
     * 
     * @param windowHandle - Handle or ID of the window being targeted.
     */
    public void bringWindowToFront(int windowHandle);

    /**
     * Creates a shared frame and returns a unique identifier or handle corresponding to it.
     */
    public int createSharedFrame(boolean createOutline);

    /**
     * Remove this frame/window, the end user sees as he is being shared currently.
     */
    public void deleteSharedFrame(int handle);

    /**
     * Get a list of available monitors or physical screens. The desktop could be an arrangement of
     * multiple such monitors.
     * 
     * @return List of <code>MonitorInfo</code> describing the monitors.
     */
    public List<MonitorInfo> getMonitorList();

    /**
     * Highlight Monitor area as selected shared area.
     * 
     * @param index - index of the monitor that needs to be highlighted.
     * @param emphasize- true for strong highlighting, false for low level of highlighting.
     */
    public void highlightMonitor(int index, boolean emphasize);

    /**
     * Turn off highlighting that was so far on the monitor.
     */
    public void unHighlightMonitor();
}
