package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.spi.Neighbors;

/**
 *  This interface represents the set of behaviors required by a
 *  class that instantiates one or more Regions.  
 */
public interface RegionFactory {
  /**
   *  Creates a Region with the specified attributes.
   *  
   *  @param x the x coordinate of the upper left corner of the Region
   *  @param y the y coordinate of the upper left corner of the Region
   *  @param w the width of the Region
   *  @param h the height of the Region 
   *  @param row the row number within the grid of Region.
   *  @param column the column number within the grid of Region. 
   *  @param neighbors the neighbors of the Region
   */
  public Region createRegion(int x, int y, int w, int h, int row, int column, Neighbors neighbors);
}
