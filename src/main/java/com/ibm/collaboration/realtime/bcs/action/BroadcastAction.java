package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.ServerConnectionStatusListener;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This action is used to launch the sendBroadcast wizard for a BCSCommunity.
 * 
 * <p>
 * 
 */
public class BroadcastAction extends WorkbenchWindowActionDelegateAdapter implements ServerConnectionStatusListener
{

  /** {@inheritDoc} */
  public void run(IAction action)
  {
    // A null selection (no active window, part or provider) does nothing and shows no message;
    // only an empty selection prompts the user.
    ISelection selection = getSelection();
    if (selection != null)
    {
      if (!selection.isEmpty())
      {
        // Only the first element is used; further selected items are ignored.
        Object firstElement = ((IStructuredSelection) selection).getFirstElement();
        // A first element that is not a BCSCommunity is silently ignored.
        if (firstElement instanceof BCSCommunity)
        {
          BroadcastSuitePlugIn.getDefault().getView().showBroadcastWizard((BCSCommunity) firstElement);
        }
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
  public void init(IAction action)
  {
    super.init(action);
    // Registers for MQ server status changes in addition to the login listener added by the
    // superclass.
    BroadcastSuitePlugIn.getDefault().addServerConnectionStatusListener(this);
  }

  /**
   * {@inheritDoc}
   */
  public void dispose()
  {
    // Checked before super.dispose() because that call clears instance.
    if (instance != null)
    {
      BroadcastSuitePlugIn.getDefault().removeServerConnectionStatusListener(this);
    }
    super.dispose();
  }

  /**
   * {@inheritDoc}
   */
  public void handleStatusChange(int status, String message)
  {
    // Status changes can arrive after dispose, when instance is null.
    instance.setEnabled(enableItem());
  }

  /**
   * {@inheritDoc}
   */
  public void errorConnecting(int errorCode)
  {
  }

  /**
   * {@inheritDoc}
   */
  public void communityLoginEvent(boolean broadcastCreated)
  {
    instance.setEnabled(enableItem());
  }

  /**
   * {@inheritDoc}
   */
  public void communityLogoutEvent()
  {
    instance.setEnabled(enableItem());
  }

  /**
   * A common helper method used to figure if the action should be enabled when logging in or out and when the
   * broadcast server connection status changes.
   * 
   * @return <code>true</code> if the BroadcastSuite is logged in and the MQ server status is 100 (connected),
   *         <code>false</code> otherwise.
   * 
   */
  private boolean enableItem()
  {
    // Status 100 is the connected MQ server status; a login without a connected server keeps the
    // action disabled.
    if (BroadcastSuitePlugIn.isLoggedIn() && BroadcastSuitePlugIn.getDefault().getCurrentMQServerStatus() == 100)
    {
      return true;
    }
    return false;
  }

}
