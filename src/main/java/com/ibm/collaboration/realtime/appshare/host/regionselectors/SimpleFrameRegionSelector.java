package com.ibm.collaboration.realtime.appshare.host.regionselectors;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.Region;
import com.ibm.collaboration.realtime.appshare.host.RegionSelector;
import com.ibm.collaboration.realtime.appshare.host.SelectorBase;
import com.ibm.collaboration.realtime.appshare.spi.ImageDifference;

/**
 * Class SimpleFrameRegionSelector. This RegionSelector walks 
 * through the list of regions in order and returns each 
 * region in turn.
 */
public class SimpleFrameRegionSelector extends SelectorBase 
  implements RegionSelector
{
  /**
   * Index of the region getNextRegion hands out next; it runs from 0 up to getRegionCount().
   */
  private int nextRegion = 0;
  /**
   * Set by regionCompared when any region in the current pass reports an outer change; cleared at
   * each pass start.
   */
  private boolean changeDetected = false;

  public void init(ClassConfiguration config, CaptureArea ca) {
    super.init(config, ca);
    nextRegion = 0;
    changeDetected = false;
  }

  /**
   * Clears the pass state as init does, so a new capture area starts from region 0 with no change
   * recorded.
   */
  public void reset(CaptureArea ca) {
    super.reset(ca);
    nextRegion = 0;
    changeDetected = false;
  }

  /**
   * Only outer changes count toward isUpdateFoundThisPass; other differences leave the flag
   * unchanged.
   */
  public void regionCompared(Region h, ImageDifference id) {
    if (id != null && id.isOuterChange()) {
      changeDetected = true;
    }
  }

  /**
   * Release any resources associated with the selector. 
   * After destroy is called, init should be called before 
   * calling other methods in the selector.
   */
  public void destroy() {
  }

  /**
   * The scheduler calls this method to get the next region 
   * to process.
   */
  public Region getNextRegion() {

    // Return the value of nextRegion tracker and increment it
    // by one
    return getRegion(nextRegion++);
  }

  /**
   * The scheduler calls this method to determine whether to
   * initiate a check for updates in regions that have not been 
   * updated recently.
   */
  public boolean isEndOfPass() {
     // the pass ends once nextRegion tracker reaches the region count
    return (nextRegion == getRegionCount()); 
  }
 
  /**
   * The scheduler calls this method to determine whether to 
   * call startNewPass and proactively scan regions which 
   * have not been updated recently.
   */
  public boolean isUpdateFoundThisPass() {
    // True once any region compared since the last startNewPass, init or reset had an outer
    // change.
    return changeDetected;
  }

  /**
   * The scheduler calls this method upon completing an 
   * all-region pass.
   */
  public void startNewPass() {
    // Reset nextRegion tracker to first element and reset 
    // updates found this pass indicator
    //
    nextRegion = 0; 
    // Both fields must be cleared together, or the next pass would report a change found in the
    // previous one.
    changeDetected = false;
  }

  /**
   * The scheduler calls this method to determine whether the 
   * strategy supports transactions.  
   * If the strategy does not support transactions, the scheduler 
   * will call init() to clear out previous state and not try 
   * to reassign regions upon initializing.
   */
  public boolean supportsTransactions() {
    // Returning true tells the scheduler it may reassign regions on init instead of clearing
    // state.
    return true;
  }
}
