/*
 * Abstract description of one palette category, giving its id, namespace URI, palette drawer info
 * and the control descriptors it groups.
 */
package com.ibm.designer.domino.xsp.internal.api.controls;

import com.ibm.etools.xve.palette.PaletteDrawerInfo;

import java.util.List;

public abstract class CategoryDescriptor
{
  public abstract PaletteDrawerInfo getPaletteDrawerInfo();

  public abstract String getId();

  public abstract String getNamespaceUri();

  public abstract List<ControlDescriptor> getControlDescriptors();
}
