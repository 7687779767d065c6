package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

/**
 * This action is used to create a new community.
 * 
 * <p>
 * 
 */
public class CreateCommunityAction extends WorkbenchWindowActionDelegateAdapter
{
  /** {@inheritDoc} */
  public void run()
  {
    // Invoked through run(IAction) in the superclass.
    BCSActionUtil.createNewCommunityAction();
  }
}
