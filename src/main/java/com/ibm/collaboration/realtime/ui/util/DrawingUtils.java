package com.ibm.collaboration.realtime.ui.util;

import org.eclipse.swt.graphics.Region;

/**
 * Drawing helpers.
 */
public class DrawingUtils {

	private DrawingUtils() {
	}

	/**
	 * @return a region of the rectangle with its corners rounded by radius r (a new region the
	 *         caller disposes)
	 */
	public static Region getRoundRectangleRegion(int x, int y, int width, int height, int r) {
		Region region = new Region();
		// These two rectangles form a cross that covers everything except the four r-by-r corners.
		region.add(x + r, y, width - 2 * r, height);
		region.add(x, y + r, width, height - 2 * r);
		for (int i = 0; i < r; i++) {
			// width of the row i pixels from the top (or bottom) inside a corner of radius r
			int d = r - i;
			// For r = 4, row i = 0 gives inset 4 - 0 = 4, and row i = 3 gives inset 4 - round(√15)
			// = 0.
			int inset = r - (int) Math.round(Math.sqrt(r * r - d * d));
			region.add(x + inset, y + i, width - 2 * inset, 1);
			region.add(x + inset, y + height - 1 - i, width - 2 * inset, 1);
		}
		return region;
	}
}
