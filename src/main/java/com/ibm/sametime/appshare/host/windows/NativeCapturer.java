package com.ibm.sametime.appshare.host.windows;

import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;
import com.ibm.collaboration.realtime.appshare.host.ParticipantInfo;
import com.ibm.sametime.appshare.model.BandwidthListener;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;
import com.ibm.sametime.appshare.model.LightweightCapturer;

/**
 * This class implements methods needed on the native side.
 * A native dll implements most of the capturing.
 */
public class NativeCapturer implements LightweightCapturer, BandwidthListener
{
  // Implementations of LightweightCapturer.

  /**
   * Moves the rectangle of the capture area to (x,y) without changing width and height.
   */
  public void moveCaptureArea(int x, int y)
  {
    nativeMoveCaptureArea(x,y);
  }

  /**
   * Moves and resizes the capture area.
   */
  public void changeCaptureArea(int x, int y, int width, int height)
  {
    nativeChangeCaptureArea(x,y,width,height);
  }
  
  public void startCapturing(int x, int y, int w, int h)
  {  
	  nativeStartCapturing(x, y, w, h);
  }
  
  /**
   * Called by the host to get the current screen snapshot.
   *  
   * @param x, y of the area to capture. 
   * @param width, height of the area to capture.
   * @param needFullUpdate true if a full update is needed
   * @return image capture of the given area.
   */  
  public byte[] getImageUpdate(int x, int y, int width, int height, boolean needFullUpdate)
  {
	  // needFullUpdate is passed as the native baseKeyframe flag.
	  return nativeGetImageUpdate(x, y, width, height, needFullUpdate);
  }  
  
  /**
   * Asks the native layer whether the captured area has visually changed,
   * in order to avoid sending unnecessary traffic to the client.
   * 
   * @param x,y coordinates of the area to capture. 
   * @param width,height the size of the area to capture.
   * @param bandwidth in kbps
   */
  public boolean hasImageChanged(int x, int y, int width, int height, int bandwidth)
  {	  
    return nativeHasImageChanged(x,y,width,height,bandwidth);
  }
    
  /**
   * Updates the keyframe of the lightweight capturer.
   */
  public void updateKeyframe()
  {
	  nativeUpdateKeyframe();
  }
  
  /**
   * Clears the baseline keyframe when screen sharing is shutting down.
   */
  public void resetBaselineKeyframe()
  {
	  nativeResetBaselineKeyframe();
  }
  
  /**
   * Cleans up and stops the screen capture
   **/
  public void stopCapturing()
  {
	  nativeStopCapturing();
  }
	  
  // Implementations of BandwidthListener.

  public void setBandwidthTracker(EffectiveNetworkBandwidth tracker)
  {
    // Registers this capturer so that later average bandwidth changes reach the native layer
    // through bandwidthChanged.
    tracker.addBandwidthListener(this);
  }

  public void bandwidthChanged(EffectiveNetworkBandwidth tracker, int avgBandwidth)
  {
    nativeBandwidthChanged(avgBandwidth);
  }
   
  /**
   * Sets the current quality level.
   */
  public void setQualityLevel(int qualityLevel)
  {
	  nativeSetQualityLevel(qualityLevel);      
  }
  
  /**
   * Passes the screen sharing parameters to the native layer as a string.
   */
  public void setScreenSharingProperties(AppshareHostingParameters params)
  {
    // Only the toString form of the appshare parameters reaches native code, so the native side
    // parses that text.
    nativeSetScreenSharingProperties(params.getAppshareParameters().toString());
  }
  
  /**
   * The coordinates are checked against the shared area by native code; mouseEvent tells it which
   * kind of event it is.
   */
  public boolean isEventInSharedArea(boolean mouseEvent, int x, int y)
  {
	  return nativeIsEventInSharedArea(mouseEvent,x,y);
  }

  public void setRemoteControlAllowed(boolean allowed)
  {
    nativeSetRemoteControlAllowed(allowed);
  }

  public native static void nativeSetRemoteControlAllowed(boolean allowed);

  public void playKeyboardEvent(int state, int key, int mods)
  {
    nativePlayKeyboardEvent(state,key,mods);
  }

  public native static void nativePlayKeyboardEvent(int state, int key, int mods);

  /**
   * hot key methods
   */
  public void registerReclaimControlHotKey(int modifierMask, int keyCode) {
	  nativeRegisterReclaimControlHotKey(modifierMask, keyCode);
  }
  
  public void unregisterReclaimControlHotKey() {
	  nativeUnregisterReclaimControlHotKey();
  }

  public boolean hasHotKeyBeenPressed() {
	  return nativeHasHotKeyBeenPressed();
  }

  /**
   * Updates the list of participants to which remote control has been given.
   */
  public void updateGiveControlList(ParticipantInfo[] participantList) {
	  nativeUpdateGiveControlList( participantList);
  }

  /** 
   * Maps the physical X coordinate to an DPI aware X coordinate. 
   */
  public int convertPhysicalToDPIScaledCoordinateX(int x, int y)
  {
	  // Both coordinates are passed because the mapping may depend on which monitor contains the
	  // point.
	  return nativeConvertPhysicalToDPIScaledCoordinateX(x, y);
  }
  /** 
   * Maps the physical Y coordinate to an DPI aware Ycoordinate. 
   */
  public int convertPhysicalToDPIScaledCoordinateY(int x, int y)
  {
	  return nativeConvertPhysicalToDPIScaledCoordinateY(x, y);
  }
  ////////////////////////////////////////////////////////////
  // LightweightCapturer native methods.
  ////////////////////////////////////////////////////////////
      
  public native static void nativeMoveCaptureArea(int x,int y);
      
  public native static void nativeChangeCaptureArea(int x, int y, int width, int height);
  
  public native static void nativeStartCapturing(int x, int y, int w, int h);

  public native static byte[] nativeGetImageUpdate(int x, int y, int width, int height, boolean baseKeyframe);

  public native static void nativeUpdateKeyframe();

  public native static void nativeResetBaselineKeyframe();
  
  public native static void nativeStopCapturing();
  
  public native static boolean nativeHasImageChanged(int x, int y, int width, int height, int bandwidth);
      
  ////////////////////////////////////////////////////////////
  // BandwidthListener native methods.
  ////////////////////////////////////////////////////////////
      
  public native static void nativeBandwidthChanged(int kbps);
      
  ////////////////////////////////////////////////////////////
  // AS native methods
  ////////////////////////////////////////////////////////////

  public native static void nativeSetQualityLevel(int qualityLevel);
  
  public native static void nativeSetScreenSharingProperties(String sharingDetails);

  public native static boolean nativeIsEventInSharedArea(boolean mouseEvent,int x, int y);

  public native static void nativeRegisterReclaimControlHotKey(int modifierMask, int keyCode);
  
  public native static void nativeUnregisterReclaimControlHotKey();
  
  public native static boolean nativeHasHotKeyBeenPressed();

  public native static void nativeUpdateGiveControlList(ParticipantInfo[] participantList);

  public native static int nativeConvertPhysicalToDPIScaledCoordinateX(int x, int y);

  public native static int nativeConvertPhysicalToDPIScaledCoordinateY(int x, int y);
}
