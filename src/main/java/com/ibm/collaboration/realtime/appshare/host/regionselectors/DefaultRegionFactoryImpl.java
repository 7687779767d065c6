/*
 * Supplies DefaultRegion instances, each of which captures its own screen cell, compresses it when
 * it changed and reports the difference to its change listener.
 */
package com.ibm.collaboration.realtime.appshare.host.regionselectors;

import com.ibm.collaboration.realtime.appshare.host.Region;
import com.ibm.collaboration.realtime.appshare.host.RegionFactory;
import com.ibm.collaboration.realtime.appshare.spi.Neighbors;

/**
 * Factory creating <code>DefaultRegion</code> instances.
 */
public class DefaultRegionFactoryImpl implements RegionFactory {
	/*
	 * @see com.ibm.collaboration.realtime.appshare.host.RegionFactory#createRegion(int, int,
	 *      int, int, int, int, Neighbors)
	 */
	public Region createRegion(int row, int col, int x, int y, int width, int height, Neighbors n) {
		// Each call builds a new region, so every cell keeps its own previous image for later
		// comparisons.
		return new DefaultRegion(row, col, x, y, width, height, n);
	}
}
