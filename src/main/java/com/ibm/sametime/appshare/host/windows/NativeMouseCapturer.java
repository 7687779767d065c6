/*
 * Answers mouse and cursor queries by forwarding each one to a static native method: pointer
 * position, cursor image, cursor id and cursor scale.
 */
package com.ibm.sametime.appshare.host.windows;

import com.ibm.collaboration.realtime.appshare.spi.ASPoint;
import com.ibm.collaboration.realtime.appshare.spi.MouseCapturer;

public class NativeMouseCapturer implements MouseCapturer
{
  // Implementation of MouseCapturer
  public ASPoint getCurrentPosition()
  {
    // X and Y come from two separate native calls made one after the other, so the point can
    // combine readings taken at slightly different moments.
    return new ASPoint(nativeGetMouseX(),nativeGetMouseY());
  }

  public byte[] getCursorImage(boolean baseKeyframe)
  {
    return nativeGetCursorBytes(baseKeyframe);
  }
  
  public long getCursorId()
  {
    return nativeGetCursorId();
  }

  public float getCursorScale()
  {
    float mouseScale = 1.0f;
    mouseScale = nativeGetMouseScale();
    return mouseScale;
  }

  public native static int nativeGetMouseX();
  public native static int nativeGetMouseY();
  public native static byte[] nativeGetCursorBytes(boolean baseKeyframe);
  public native static long nativeGetCursorId();
  public native static float nativeGetMouseScale();
}
