/*
 * Live-name delegate that forwards a group selection to a shared group action looked up by id.
 * Before running it copies the selected groups and persons into that action, and on every
 * selection change it copies the groups and mirrors the action's enabled state onto the proxy
 * action.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class GroupCallComputerActionDelegate extends GroupActionDelegate {
  private GroupAction groupAction;
  public static final String LIVENAME_ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.actions.GroupCallComputerActionDelegate"; //$NON-NLS-1$
  
  
  /**
   * Persons are copied only here, so each run refreshes both lists from the latest selection.
   */
  public void run(IAction action) {
    GroupAction callAction = getGroupAction();
    callAction.setGroups(getSelectedGroups());
    callAction.setPersons(getSelectedPersons());

    callAction.run();
  }
  
  public void selectionChanged(IAction action, ISelection selection) {
    super.selectionChanged(action, selection);

    GroupAction callAction = getGroupAction();
    // Enablement is updated only when groups are selected and the action was found; otherwise the
    // proxy keeps its previous enabled state.
    if ((getSelectedGroups() != null) && (callAction != null)) {
      callAction.setGroups(getSelectedGroups());
      action.setEnabled(callAction.isEnabled());
    }
  }
  
  /**
   * Synchronized so concurrent first callers share one lookup; a null result is retried on the
   * next call.
   */
  private synchronized GroupAction getGroupAction() {
    if (groupAction == null) {
      groupAction = GroupUtil.getGroupAction("com.ibm.collaboration.realtime.telephony.ui.actions.CallComputerGroupAction");
    }
    return groupAction;
  }
}
