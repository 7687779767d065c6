/*
 * Supplies RegionImpl instances through the RegionFactory interface, passing the grid position,
 * pixel bounds and neighbor object through unchanged.
 */
package com.ibm.collaboration.realtime.appshare.host.regionselectors;

import com.ibm.collaboration.realtime.appshare.host.Region;
import com.ibm.collaboration.realtime.appshare.host.RegionFactory;
import com.ibm.collaboration.realtime.appshare.spi.Neighbors;

/**
 * Factory creating <code>RegionImpl</code> instances.
 * 
 */
public class RegionFactoryImpl implements RegionFactory {
	/*
	 * @see com.ibm.collaboration.realtime.appshare.host.RegionFactory#createRegion(int, int,
	 *      int, int, int, int, Neighbors)
	 */
	public Region createRegion(int rowI, int colI, int x, int y, int width, int height, Neighbors n) {
		// Each call builds a separate region, so no instance is shared between grid cells.
		return new RegionImpl(rowI, colI, x, y, width, height, n);
	}
}
