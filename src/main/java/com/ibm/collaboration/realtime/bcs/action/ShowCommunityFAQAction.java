/*
 * Searches the FAQs by the display name of the first element in the active part's selection. It
 * prompts the user to pick a community when the selection is empty or its first element is null.
 */
package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This action is used to show the FAQ for a selected community.
 * 
 * <p>
 * 
 */
public class ShowCommunityFAQAction extends WorkbenchWindowActionDelegateAdapter
{

  /** {@inheritDoc} */
  public void run(IAction action)
  {
    ISelection selection = getSelection();
    // A null selection means there is no active part or selection provider, and nothing happens.
    if (selection != null)
    {
      if (!selection.isEmpty())
      {
        Object firstElement = ((IStructuredSelection) selection).getFirstElement();
        // A non-empty selection can still yield a null first element, so it gets the same prompt
        // as an empty selection.
        if (firstElement == null)
        {
          BCSActionUtil.displayOkMsgBox(Messages.broadcastSuite, Messages.select_a_community);
          return;
        }
        BCSActionUtil.searchFAQsAction(((BCSCommunity) firstElement).getDisplayName());
      }
      else
      {
        BCSActionUtil.displayOkMsgBox(Messages.broadcastSuite, Messages.select_a_community);
      }
    }
  }

}
