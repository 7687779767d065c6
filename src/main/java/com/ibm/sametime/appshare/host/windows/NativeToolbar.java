/*
 * Drives a native toolbar from Java. init creates it with annotation and remote-control options,
 * and destroy tears it down. In between, buttons are pressed or polled by integer id, drop-down
 * choices are read as strings and visibility is toggled. Each method forwards directly to a static
 * native method.
 */
package com.ibm.sametime.appshare.host.windows;

import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;

public class NativeToolbar implements ASToolbar
{
  // Implementations of ASToolbar
  public void destroy()
  {
    nativeDestroyToolbar();
  }

  public void init(boolean allowAnnot, boolean allowRemote)
  {
    nativeInitToolbar(allowAnnot,allowRemote);
  }

  public boolean isButtonPressed(int id)
  {
    return nativeIsButtonPressed(id);
  }

  public void pressButton(int id)
  {
    nativePressButton(id);
  }

  public String getButtonDropDownMenuSelection(int id)
  {
    return nativeGetButtonDropDownMenuSelection(id);
  }

  public void setVisible(boolean isVisible)
  {
    nativeSetToolbarVisible(isVisible);
  }

  
  public native static void nativeSetToolbarVisible(boolean isVisible);
  
  public native static void nativeDestroyToolbar();

  public native static void nativeInitToolbar(boolean allowAnnot, boolean allowRemote);

  public native static boolean nativeIsButtonPressed(int id);

  public native static String nativeGetButtonDropDownMenuSelection(int id);

  public native static void nativePressButton(int id);
}
