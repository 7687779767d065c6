/*
 * Describes one shareable window by its handle, title and icon bytes. equals and hashCode use only
 * the handle. compareTo returns 0 for equal handles and otherwise orders windows by title, so
 * sorted lists come out alphabetical.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.sametime.appshare.model.WindowData;

public class WindowInfo implements Comparable<WindowInfo>, WindowData
{
    int      _windowHandle;
    String   _windowTitle;
    byte[]   _windowIconBytes;

    public WindowInfo(int windowHandle, String windowTitle, byte[] windowIconBytes)
    {
        _windowHandle = windowHandle;
        _windowTitle = windowTitle;
        _windowIconBytes = windowIconBytes;
    }

    @Override
    public int getWindowHandle()
    {
        return _windowHandle;
    }

    @Override
    public byte[] getWindowIconBytes()
    {
        return _windowIconBytes;
    }

    @Override
    public String getWindowTitle()
    {
        return _windowTitle;
    }

    @Override
    public int compareTo(WindowInfo o)
    {
        if (o.getWindowHandle() == this.getWindowHandle())
        {
            return 0;
        }
        // A null title on either side makes this comparison throw NullPointerException.
        return this.getWindowTitle().compareTo(o.getWindowTitle());
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof WindowInfo)
        {
            WindowInfo otherInfo = (WindowInfo) other;
            return (this.getWindowHandle() == otherInfo.getWindowHandle());
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        return this.getWindowHandle();
    }
}
