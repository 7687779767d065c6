/*
 * Wraps a BufferedImage so that capture code reads its size and pixels through ASImage.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.spi.ASImage;

import java.awt.image.BufferedImage;

/**
 * An ASImage over a captured AWT image (pixels as ARGB ints).
 */
public class RasterImage implements ASImage {
	private BufferedImage image;

	public RasterImage(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getImage() {
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getPixel(int x, int y) {
		return image.getRGB(x, y);
	}

	public int[] getPixels() {
		// getRGB with a null array allocates a new one on each call: row-major, default ARGB, with
		// width entries per row.
		return image.getRGB(0, 0, getWidth(), getHeight(), null, 0, getWidth());
	}

	public void flush() {
		image.flush();
	}
}
