/*
 * Wraps one fixed SWT image as a static ImageObject. Reference counting, updaters and data storage
 * do nothing, and getData returns null.
 */
package com.ibm.designer.domino.xsp.util;

import com.ibm.etools.xve.renderer.style.ImageObject;
import com.ibm.etools.xve.renderer.style.ImageUpdater;

import org.eclipse.swt.graphics.Image;

public class DesignerImageObject implements ImageObject {

	private Image image;

	public DesignerImageObject(Image image) {
		this.image = image;
	}

	public int addRef() {
		return 0;
	}

	public void addUpdater(ImageUpdater arg0) {
	}

	public Object getData() {
		return null;
	}

	public Image getStaticImage() {
		return image;
	}

	public boolean isAnimation() {
		return false;
	}

	public int releaseRef() {
		return 0;
	}

	public void setData(Object arg0) {
	}

}
