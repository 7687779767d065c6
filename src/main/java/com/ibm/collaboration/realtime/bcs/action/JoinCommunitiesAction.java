package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;

/**
 * This action is used to join a new community.
 * 
 * <p>
 * 
 */
public class JoinCommunitiesAction extends WorkbenchWindowActionDelegateAdapter
{

  /** {@inheritDoc} */
  public void run()
  {
    // Invoked through run(IAction) in the superclass.
    BroadcastSuitePlugIn.getDefault().getView().showActivateCommunitiesWizard();
  }

}
