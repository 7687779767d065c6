/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

/** Told when an image has loaded or changed. */
public interface ImageUpdater {

	void imageUpdated(ImageObject image);
}
