/*
 * Live-name delegate that drives a shared video group action looked up by id. Running it copies
 * the selected groups and persons into the action, and each selection change copies the groups and
 * reflects the action's enabled state on the proxy action.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class GroupVideoActionDelegate extends GroupActionDelegate {
  public static final String LIVENAME_ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.actions.GroupVideoActionDelegate"; //$NON-NLS-1$
  private GroupAction groupAction;

  /**
   * The selection is copied fresh on every run, persons included, since selectionChanged does not
   * set persons.
   */
  public void run(IAction action) {
    GroupAction videoAction = getGroupAction();
    videoAction.setGroups(getSelectedGroups());
    videoAction.setPersons(getSelectedPersons());
    videoAction.run();
  }

  public void selectionChanged(IAction action, ISelection selection) {
    super.selectionChanged(action, selection);

    GroupAction videoAction = getGroupAction();
    // Enablement changes only when groups are selected and the action exists; otherwise the proxy
    // stays as it was.
    if ((getSelectedGroups() != null) && (videoAction != null)) {
      videoAction.setGroups(getSelectedGroups());
      action.setEnabled(videoAction.isEnabled());
    }
  }

  /**
   * Synchronized lazy lookup; a null result is not cached, so a later call looks it up again.
   */
  private synchronized GroupAction getGroupAction() {
    if (groupAction == null) {
      groupAction = GroupUtil.getGroupAction("com.ibm.collaboration.realtime.telephony.ui.actions.VideoGroupAction");
    }
    return groupAction;
  }
}
