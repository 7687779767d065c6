/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.internal.model;

import org.eclipse.gef.palette.PaletteDrawer;

/** A drawer of the palette. */
public class XVEPaletteDrawer extends PaletteDrawer {

	public XVEPaletteDrawer(String label) {
		super(label);
	}
}
