/*
 * Live-name delegate that passes a group selection to a shared telephony group action looked up by
 * id. Running it copies the selected groups and persons into the action first, and each selection
 * change copies the groups and sets the proxy action's enabled state from that action.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class GroupTelephonyActionDelegate extends GroupActionDelegate {
  public static final String LIVENAME_ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.actions.GroupTelephonyActionDelegate"; //$NON-NLS-1$
  private GroupAction groupAction;


  /**
   * Both groups and persons are reset from the current selection here; selectionChanged only
   * refreshes the groups.
   */
  public void run(IAction action) {
    GroupAction telephonyAction = getGroupAction();
    telephonyAction.setGroups(getSelectedGroups());
    telephonyAction.setPersons(getSelectedPersons());

    telephonyAction.run();
  }

  public void selectionChanged(IAction action, ISelection selection) {
    super.selectionChanged(action, selection);

    GroupAction telephonyAction = getGroupAction();
    // With no selected groups or no action found, the proxy's enabled state is left untouched.
    if ((getSelectedGroups() != null) && (telephonyAction != null)) {
      telephonyAction.setGroups(getSelectedGroups());
      action.setEnabled(telephonyAction.isEnabled());
    }
  }

  /**
   * Lazy, synchronized lookup shared by run and selectionChanged; if the lookup returns null it is
   * tried again next time.
   */
  private synchronized GroupAction getGroupAction() {
    if (groupAction == null) {
      groupAction = GroupUtil.getGroupAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyGroupAction");
    }
    return groupAction;
  }
}
