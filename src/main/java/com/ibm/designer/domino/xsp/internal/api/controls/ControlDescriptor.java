/*
 * Abstract description of one palette control, giving its key, palette item info and whether it is
 * shown in the palette. Subclasses may override the defaults for alternate tag keys (none), the
 * visualization factory (none) and the display name, which comes from the palette item's label
 * when there is one.
 */
package com.ibm.designer.domino.xsp.internal.api.controls;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.api.visual.AbstractVisualizationFactory;
import com.ibm.etools.xve.palette.PaletteItemInfo;

import java.util.Collections;
import java.util.List;

public abstract class ControlDescriptor
{
  public abstract boolean showInPaletteByDefault();

  public abstract boolean neverShowInPalette();

  public abstract PaletteItemInfo getPaletteItemInfo();

  public abstract XPagesKey getKey();

  public List<XPagesKey> getAlternateTagKeys()
  {
    return Collections.emptyList();
  }

  public AbstractVisualizationFactory getVisualizationFactory()
  {
    return null;
  }

  public String getDisplayName()
  {
    PaletteItemInfo paletteItemInfo = getPaletteItemInfo();
    if (paletteItemInfo != null) {
      return paletteItemInfo.getLabel();
    }

    return null;
  }

  /**
   * Gives the class name followed by the key's namespace URI and tag name, or Object's default
   * text when there is no key.
   */
  public String toString()
  {
    String displayName = getClass().getName();
    XPagesKey key = getKey();
    if (key != null) {
      return displayName + " " + key.getNamespaceUri() + " " + key.getTagName();
    }
    return super.toString();
  }
}
