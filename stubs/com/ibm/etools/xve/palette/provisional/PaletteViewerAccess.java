/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette.provisional;

/** A palette viewer that works for a target editor. */
public interface PaletteViewerAccess {

	void setPaletteTarget(PaletteTarget target);

	PaletteTarget getPaletteTarget();

	void deselectAllEntries();
}
