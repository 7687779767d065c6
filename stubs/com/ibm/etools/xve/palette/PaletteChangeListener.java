/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette;

/** Told when the palette's contents have been (re)built and may be filled. */
public interface PaletteChangeListener {

	void contentsInitialized();
}
