/*
 * Shows the members of the community in the active part's selection by passing the whole
 * structured selection to the utility. An empty selection brings up a prompt instead.
 */
package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This action is used to show the community members for the selected community.
 * 
 * <p>
 * 
 */
public class ShowMembersAction extends WorkbenchWindowActionDelegateAdapter
{

  /** {@inheritDoc} */
  public void run(IAction action)
  {
    ISelection selection = getSelection();
    // A null selection, with no active part or provider, leaves the action doing nothing.
    if (selection != null)
    {
      if (!selection.isEmpty())
      {
        BCSActionUtil.showCommunityMembers((IStructuredSelection) selection);
      }
      else
      {
        BCSActionUtil.displayOkMsgBox(Messages.broadcastSuite, Messages.select_a_community);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public void selectionChanged(IAction action, ISelection selection)
  {
    // Replaces the adapter's empty selectionChanged, so each selection change reaches the utility
    // together with the action.
    BCSActionUtil.communitySelectionChanged(action, selection);
  }

}
