package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;

import org.eclipse.jface.action.IAction;

/**
 * This action is used to show the recent broadcasts that have been received.
 * 
 * <p>
 * 
 */
public class ViewRecentBroadcastAction extends WorkbenchWindowActionDelegateAdapter
{
  /** {@inheritDoc} */
  public void run()
  {
    // Invoked through run(IAction) in the superclass.
    BroadcastSuitePlugIn.getDefault().getView().showRecentBroadcastWindow();
  }

  /** {@inheritDoc} */
  public void init(IAction action)
  {
    // this action is never disabled
  }

  /**
   * {@inheritDoc}
   */
  public void communityLoginEvent(boolean loggedIn)
  {
    // this action is never disabled
  }

  /**
   * {@inheritDoc}
   */
  public void communityLogoutEvent()
  {
    // this action is never disabled
  }

}
