/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette;

/** An item of the palette: what it shows and the tag it inserts. */
public interface PaletteItemInfo extends PaletteActionProvider {

	String getLabel();

	String getDescription();

	String getTagName();

	String getBundleName();

	String getSmallIconName();

	String getLargeIconName();

	boolean isVisible();
}
