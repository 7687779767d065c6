package com.ibm.collaboration.realtime.appshare.host.regionselectors;

import com.ibm.collaboration.realtime.appshare.host.Region;
import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.spi.ASImage;
import com.ibm.collaboration.realtime.appshare.spi.Compressor;
import com.ibm.collaboration.realtime.appshare.spi.ImageDifference;
import com.ibm.collaboration.realtime.appshare.spi.Neighbors;

import java.io.IOException;

/**
 * This implementation of the <code>Region</code> class uses the
 * configured change detector to determine the difference between two images.
 * Each difference is returned along with a compressed image of the
 * area the region encompasses.
 * 
 */
public class DefaultRegion extends Region {
	/**
	 * The previous image.
	 */
	private ASImage lastImage = null;

	/**
	 * Constructor method.
	 * 
	 * @param rI
	 *            row of the region.
	 * @param cI
	 *            column of the region.
	 * @param x
	 *            upper left x-coord of the region.
	 * @param y
	 *            upper left y-coord of the region.
	 * @param width
	 *            of the region.
	 * @param height
	 *            of the region.
	 * @param n
	 *            a neighbors object for the region.
	 */
	public DefaultRegion(int rI, int cI, int x, int y, int width, int height, Neighbors n) {
		super(rI, cI, x, y, width, height, n);
	}

	/*
	 * @see com.ibm.collaboration.realtime.appshare.host.Region#getUpdate()
	 */
	public Update getUpdate() throws IOException {
		Update update = null;
		ASImage currentImage = null;
		ImageDifference id = null;
		byte[] image = null;
		String imageEncoding = null;

		// The grid must be configured before scraping; this fails fast with a clear message.
		if (this.getClassConfiguration() == null) {
			throw new IllegalArgumentException(
					"ClassConfiguration is null.  Has setServiceContainer() been called on this Region?");
		}
		// capture the current image
		currentImage = this.getClassConfiguration().getCapturer().getScreenCapture(x, y, width, height);
		// The first capture has no baseline, so it is treated as changed on every edge that has a
		// neighbour. That seeds neighbour checks and always produces an update.
		if (lastImage != null) {
			// use properties from region to get the difference between the lastImage and the currentImage
			id = this.getClassConfiguration().getChangeDetector().getDifference(currentImage, lastImage, this.neighbors);
		} else {
			// This is the first time this Region was being scraped, simulate that it was compared
			// as if all the edges with neighbours changed.
			id = new ImageDifference();
			id.setNorthChanged(neighbors.hasNorthernNeighbor());
			id.setSouthChanged(neighbors.hasSouthernNeighbor());
			id.setEastChanged(neighbors.hasEasternNeighbor());
			id.setWestChanged(neighbors.hasWesternNeighbor());
		}
		// if there was any change
		if (id != null) {
			// compress the image
			Compressor c = this.getClassConfiguration().getCompressor();
			image = c.compressImage(currentImage);
			// get whatever format was used
			imageEncoding = c.getFormat();
			// create the update
			update = new Update(image, this.row, this.column, this.x, this.y, this.width, this.height, imageEncoding);

			if (lastImage != null) {
				// release the resources of the previous image
				lastImage.flush();
			}
			// The baseline only moves forward when an update is sent, so later captures are
			// compared with what viewers last received.
			lastImage = currentImage;
		} else {
			// release resources for the current image since
			// no update will be returned
			currentImage.flush();
		}
		// inform the listener
		changeListener.regionCompared(this, id);
		return update;
	}
}
