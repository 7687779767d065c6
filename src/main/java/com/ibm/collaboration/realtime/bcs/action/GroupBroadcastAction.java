/*
 * Opens the broadcast wizard from a Contacts group. The action is shown only when exactly one
 * group is selected and the view reports that group's name as subscribed. Running it looks up the
 * community by that name and opens the wizard for it.
 */
package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.actions.GroupAction;

/**
 * Action for launching the broadcast wizard from a Group in Contacts View.
 * 
 * <p>
 * 
 */
public class GroupBroadcastAction extends GroupAction
{

  /** {@inheritDoc} */
  public void run()
  {
    Group[] groups = getGroups();
    // With zero or several groups selected, run does nothing.
    if (groups.length == 1)
    {
      String groupID = groups[0].getName();
      BCSCommunity community = BroadcastSuitePlugIn.getDefault().getView().getCommunity(groupID);
      BroadcastSuitePlugIn.getDefault().getView().showBroadcastWizard(community);
    }
  }

  /** {@inheritDoc} */
  public boolean isVisible()
  {
    Group[] groups = getGroups();
    if (groups.length == 1)
    {
      String groupID = groups[0].getName();
      // The group's name serves as the community ID both here and in run.
      if (BroadcastSuitePlugIn.getDefault().getView().isSubscribed(groupID))
      {
        return true;
      }
    }
    return false;
  }
}
