package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;

/**
 * This action is used to display the community icon legend.
 * 
 * <p>
 * 
 */
public class ViewBroadcastCommunityIconLegendAction extends WorkbenchWindowActionDelegateAdapter
{
  /** {@inheritDoc} */
  public void run()
  {
    // Invoked through run(IAction) in the superclass.
    BroadcastSuitePlugIn.getDefault().getView().showCommunityIconLegend();
  }

}
