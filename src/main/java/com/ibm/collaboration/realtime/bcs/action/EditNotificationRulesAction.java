package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

/**
 * Action to edit notification rules.
 * 
 * <p>
 * 
 */
public class EditNotificationRulesAction extends WorkbenchWindowActionDelegateAdapter
{
  /** {@inheritDoc} */
  public void run()
  {
    // Invoked through run(IAction) in the superclass.
    BCSActionUtil.showEditNotificationRules();
  }
}
