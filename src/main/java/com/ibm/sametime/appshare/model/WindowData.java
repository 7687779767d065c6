package com.ibm.sametime.appshare.model;

/**
 * Represents the data associated with an application window that is to be shared with other applications.
 */
public interface WindowData {

    /**
     * @return a window handle, typically an HWND object in native code, an XID
     * in X11, or an CGWindowID in Mac OS X.
     */
    public int getWindowHandle();

    /**
     * @return the image bytes for the icon of this window.
     */
    public byte[] getWindowIconBytes();

    /**
     * @return the native window title name
     */
    public String getWindowTitle();
}
