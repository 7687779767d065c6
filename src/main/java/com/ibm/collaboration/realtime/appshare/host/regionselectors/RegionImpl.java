package com.ibm.collaboration.realtime.appshare.host.regionselectors;

import com.ibm.collaboration.realtime.appshare.host.Region;
import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.spi.Neighbors;

import java.io.IOException;

/**
 * Class RegionImpl, extends Region and introduces no new functions
 * or data members.
 */
public class RegionImpl  extends Region {
  /**
   * Every argument is passed straight to Region; this class adds no state of its own.
   */
  public RegionImpl(int index,
		    int xPos, int yPos, 
		    int width, int height,
		    int pixelSize, 
		    Neighbors neighbors) {
    super(index, xPos, yPos, width, height, pixelSize, neighbors); 
  }

  /**
   * This region provides no update record; always returns null.
   */
  public Update getUpdate() throws IOException {
    // Callers must handle a null update, since this class never produces one.
    return null;
  }
}
