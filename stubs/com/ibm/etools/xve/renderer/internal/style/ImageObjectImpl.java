/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.internal.style;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import com.ibm.etools.xve.renderer.style.ImageObject;
import com.ibm.etools.xve.renderer.style.ImageUpdater;

/** An image read from a stream, a file or a URL; disposed when the last reference goes. */
public class ImageObjectImpl implements ImageObject {

	private Image image;
	private int refs;
	private Object data;

	public ImageObjectImpl(InputStream in) {
		image = load(in);
	}

	public ImageObjectImpl(String path) {
		try {
			image = new Image(Display.getDefault(), path);
		} catch (SWTException e) {
			image = null;
		}
	}

	public ImageObjectImpl(URL url, ImageUpdater updater) {
		try (InputStream in = url.openStream()) {
			image = load(in);
		} catch (IOException e) {
			image = null;
		}
		if (updater != null) {
			updater.imageUpdated(this);
		}
	}

	private static Image load(InputStream in) {
		try {
			return new Image(Display.getDefault(), in);
		} catch (SWTException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	public synchronized int addRef() {
		return ++refs;
	}

	public synchronized int releaseRef() {
		if (--refs <= 0 && image != null) {
			image.dispose();
			image = null;
		}
		return refs;
	}

	public void addUpdater(ImageUpdater updater) {
		updater.imageUpdated(this);
	}

	public Image getStaticImage() {
		return image;
	}

	public boolean isAnimation() {
		return false;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
