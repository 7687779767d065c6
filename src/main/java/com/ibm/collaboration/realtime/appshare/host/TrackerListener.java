/*
 * Callbacks that report changes to a tracked window, each keyed by its native handle. moved,
 * resized and restored pass the window's new area, and partiallyObscured passes the areas that
 * cover it.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.CaptureArea;

public interface TrackerListener
{
    public void deleted(int windowHandle);
    
    public void partiallyObscured(int windowHandle, CaptureArea[] obscuringAreas);    
    
    public void fullyObscured(int windowHandle);

    public void minimized(int windowHandle);

    public void unobscured(int windowHandle);

    public void moved(int windowHandle, CaptureArea newRegion);
    
    public void resized(int windowHandle, CaptureArea newRegion);
    
    public void restored(int windowHandle, CaptureArea newRegion);
}
