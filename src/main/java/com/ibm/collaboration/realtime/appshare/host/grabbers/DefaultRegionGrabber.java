package com.ibm.collaboration.realtime.appshare.host.grabbers;

import com.ibm.collaboration.realtime.appshare.host.Region;
import com.ibm.collaboration.realtime.appshare.host.Update;

import java.io.IOException;

/**
 * The DefaultRegionGrabber implementation.
 */
public class DefaultRegionGrabber extends AbstractGrabber {
	/**
	 * Gets the image update
	 * 
	 * @return the image update
	 * @throws IOException
	 *             if the image could not be obtained
	 */
	public Update getImageUpdate() throws IOException {
		// Returns null when the selector has no region, or when a transaction pass ends with no
		// update found.
		Update u = null;
		Region r = null;

		// with transactions, the end of each pass is marked by an end transaction update
		if (this.getRegionSelector().supportsTransactions() && this.getRegionSelector().isEndOfPass()) {
			if (this.getRegionSelector().isUpdateFoundThisPass()) {
				// send update to mark the end of transaction
				u = Update.getEndTransactionUpdate();
			}
			// start a new pass
			this.getRegionSelector().startNewPass();
		} else {
			// go get a image update from the next region
			r = this.getRegionSelector().getNextRegion();
			if (null != r) {
				u = r.getUpdate();
			}
		}
		return u;
	}

	/**
	 * This grabber treats every event as inside the shared area.
	 */
	public boolean isEventInSharedArea(boolean isScreenSharing, int x, int y) {
		return true;
	}

	@Override
	public int convertPhysicalToDPIScaledCoordinateX(int nativeX, int nativeY) {
		// These overrides add nothing; they keep the identity mapping from AbstractGrabber.
		return super.convertPhysicalToDPIScaledCoordinateX(nativeX, nativeY);
	}

	@Override
	public int convertPhysicalToDPIScaledCoordinateY(int nativeX, int nativeY) {
		return super.convertPhysicalToDPIScaledCoordinateY(nativeX, nativeY);
	}
}
