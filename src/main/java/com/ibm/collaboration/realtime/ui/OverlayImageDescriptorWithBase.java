package com.ibm.collaboration.realtime.ui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

/**
 * A status icon composed of a base image (the chat system's icon, drawn when drawBase is set),
 * faded to the alpha (or given the raw SWT alpha with alphaOverride), the status overlay and an optional second overlay under or on top of it, over an optional
 * background colour.
 */
public class OverlayImageDescriptorWithBase extends CompositeImageDescriptor {

	public boolean drawBase = true;
	public boolean alphaOverride;
	private final Image base;
	private final Image overlay;
	private final int alpha;
	private final Color iconColor;
	private final Image other;
	private final boolean otherOnTop;
	private Point size;

	public OverlayImageDescriptorWithBase(Image base, Image overlay, boolean alphaOverride, int alpha,
			Color iconColor, Image other, boolean otherOnTop) {
		this.base = base;
		this.overlay = overlay;
		this.alphaOverride = alphaOverride;
		this.alpha = alpha;
		this.iconColor = iconColor;
		this.other = other;
		this.otherOnTop = otherOnTop;
		// base must not be null; the size starts as its bounds until setSize.
		this.size = new Point(base.getBounds().width, base.getBounds().height);
	}

	public void setSize(int width, int height) {
		size = new Point(width, height);
	}

	protected Point getSize() {
		return size;
	}

	protected void drawCompositeImage(int width, int height) {
		if (iconColor != null) {
			// A 24-bit direct palette, 8 bits per channel; every pixel gets the icon colour.
			ImageData fill = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
			RGB rgb = iconColor.getRGB();
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					fill.setPixel(x, y, fill.palette.getPixel(rgb));
				}
			}
			drawImage(fill, 0, 0);
		}
		if (drawBase) {
			ImageData data = base.getImageData();
			// Clamped to 0..255; e.g. 300 becomes 255 and -5 becomes 0.
			int a = Math.max(0, Math.min(255, alpha));
			if (alphaOverride) {
				// a raw SWT alpha: -1 leaves the base opaque
				data.alpha = alpha;
			} else if (data.alphaData != null) {
				for (int i = 0; i < data.alphaData.length; i++) {
					// Scales each pixel's own alpha; e.g. pixel alpha 200 with alpha 128 gives
					// 200*128/255 = 100.
					data.alphaData[i] = (byte) ((data.alphaData[i] & 0xFF) * a / 255);
				}
			} else {
				data.alpha = a;
			}
			// Right-aligned: a base narrower than the composite leaves room on the left.
			drawImage(data, width - data.width, 0);
		}
		// The drawing order decides what shows on top: fill, base, other (under), status overlay,
		// other (on top).
		if (other != null && !otherOnTop) {
			drawImage(other.getImageData(), 0, 0);
		}
		if (overlay != null) {
			drawImage(overlay.getImageData(), 0, 0);
		}
		if (other != null && otherOnTop) {
			drawImage(other.getImageData(), 0, 0);
		}
	}
}
