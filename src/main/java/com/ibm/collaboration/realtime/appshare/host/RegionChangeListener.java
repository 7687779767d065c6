package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.spi.ImageDifference;

/**
 *  This interface defines the behavior of an object that will
 *  be notified whenever one or more aspects of a Region has 
 *  changed.
 */
public interface RegionChangeListener {

  /**
   *  Notification that a pair of regions has been compared
   *  
   *  @param region a Region that has just been compared to a neighbor 
   *  @param diff an ImageDifference object that describes the difference  
   *         between the image that the Region referred to and that of its neighbors    
   */
  public void regionCompared(Region region, ImageDifference diff);
}
