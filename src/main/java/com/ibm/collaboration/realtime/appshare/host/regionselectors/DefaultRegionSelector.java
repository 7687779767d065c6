package com.ibm.collaboration.realtime.appshare.host.regionselectors;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.Region;
import com.ibm.collaboration.realtime.appshare.host.RegionSelector;
import com.ibm.collaboration.realtime.appshare.host.SelectorBase;
import com.ibm.collaboration.realtime.appshare.spi.ImageDifference;

/**
 * A <code>RegionSelector</code> that will iterate through all regions
 * one by one.
 * 
 */
public class DefaultRegionSelector extends SelectorBase implements RegionSelector {
	/** The next region. */
	private int nextRegion = 0;

	/**
	 * Initializes the region selector.
	 * 
	 * @param cc
	 *            the <code>ClassConfiguration</code> for the scraper.
	 * @param currentArea
	 *            the current capture area.
	 */
	public void init(ClassConfiguration cc, CaptureArea currentArea) {
		super.init(cc, currentArea);
		this.nextRegion = 0;
	}

	/**
	 * Destroy method.
	 */
	public void destroy() {
	}

	/*
	 * @see RegionSelector#getNextRegion()
	 */
	public Region getNextRegion() {
		int region = this.getNextIndex();
		return this.getRegion(region);
	}

	/**
	 * Get the next region index.
	 * 
	 * @return the index for the next region.
	 */
	private int getNextIndex() {
		// Increments before reading, so the first region returned after init or reset is index 1,
		// and index 0 comes last in each cycle.
		this.nextRegion++;

		// Wraps to 0 after the last index. Example: with 3 regions the order is 1,2,0,1,...
		if (this.nextRegion >= this.getRegionCount()) {
			this.nextRegion = 0;
		}

		return this.nextRegion;
	}

	/**
	 * Empty method for this specific region selector.
	 */
	public void regionCompared(Region r, ImageDifference difference) {
		// this is the default region selector, and will not
		//		respond to perimeter info so this method
		//		will intentionally be a no-op.
	}

	public void reset(CaptureArea currentCaptureArea) {
		super.reset(currentCaptureArea);
		this.nextRegion = 0;
	}

	/**
	 * @return true
	 */
	public boolean isUpdateFoundThisPass() {
		return true;
	}

	public boolean supportsTransactions() {
		return false;
	}

	public boolean isEndOfPass() {
		return false;
	}

	public void startNewPass() {
		// no-op
	}
}
