package com.ibm.designer.domino.xsp.internal;

import com.ibm.etools.xve.palette.PaletteDrawerInfo;

/**
 * Extends PaletteDrawerInfo with a "for" (filter) property.
 * 
 * @see PaletteDrawerInfo
 * 
 */
public interface XSPPaletteDrawerInfo extends PaletteDrawerInfo {

	/**
	 * Sets the filter for the palette drawer.
	 * 
	 * @param f
	 *            - the filter string.
	 */
	public void setFor(String f);

	/**
	 * Get the filter for this palette drawer.
	 * 
	 * @return String.
	 */
	public String getFor();

	/**
	 * Restores the filter to its default value.
	 */
	public void restoreForDefault();
}
