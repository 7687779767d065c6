/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette;

/** A drawer of the palette. */
public interface PaletteDrawerInfo {

	String getId();

	String getLabel();

	String getDescription();

	String getBundleName();

	String getSmallIconName();

	String getLargeIconName();

	boolean isVisible();
}
