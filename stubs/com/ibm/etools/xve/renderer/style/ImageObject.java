/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

import org.eclipse.swt.graphics.Image;

/** An image that styles share, counted by reference. */
public interface ImageObject {

	int addRef();

	int releaseRef();

	void addUpdater(ImageUpdater updater);

	Image getStaticImage();

	boolean isAnimation();

	Object getData();

	void setData(Object data);
}
