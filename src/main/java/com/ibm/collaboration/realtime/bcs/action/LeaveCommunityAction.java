/*
 * Leaves the community picked in the active part's selection by handing the whole structured
 * selection to the utility. An empty selection shows a prompt to select a community.
 */
package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This action is used to leave an existing community.
 * 
 * <p>
 * 
 */
public class LeaveCommunityAction extends WorkbenchWindowActionDelegateAdapter
{
  /** {@inheritDoc} */
  public void run(IAction action)
  {
    ISelection selection = getSelection();
    // A null selection means there is no active part or selection provider, and the action then
    // does nothing.
    if (selection != null)
    {
      if (!selection.isEmpty())
      {
        BCSActionUtil.leaveCommunity((IStructuredSelection) selection);
      }
      else
      {
        BCSActionUtil.displayOkMsgBox(Messages.broadcastSuite, Messages.select_a_community);
      }
    }
  }
}
