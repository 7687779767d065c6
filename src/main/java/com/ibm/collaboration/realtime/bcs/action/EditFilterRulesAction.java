package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;

/**
 * Action to edit filtering rules.
 * 
 * <p>
 * 
 */
public class EditFilterRulesAction extends WorkbenchWindowActionDelegateAdapter
{
  /** {@inheritDoc} */
  public void run()
  {
    // Invoked through run(IAction) in the superclass.
    BroadcastSuitePlugIn.getDefault().getView().showFilterWizard();
  }
}
