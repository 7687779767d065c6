/*
 * Base SWT composite for toolbars that hold CallAction items managed by an SToolBarManager.
 * processCallActionDescriptor either finds an existing item by descriptor ID and rebinds its call,
 * or creates and adds a new action. layoutToolBar then refreshes the toolbar and re-lays out the
 * parent. The update methods walk the toolbar items, rebinding each CallAction to the control's
 * current call and resetting its visibility.
 */
package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.rcp.jface.action.SToolBarManager;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractCallActionToolbar extends Composite {

  public AbstractCallActionToolbar(Composite parent, int style) {
     super(parent, style);
  }

  public void processCallActionDescriptor(SToolBarManager toolBarManager,
                                          CallActionDescriptor callActionDescriptor,
                                          String contributorId, ICallActionControl callActionControl) {
    String cid = null;
    Call call = null;

    // With a null control both the plugin ID and the call stay null, so a new action is created
    // with a null ID and bound to no call.
    if (callActionControl != null) {
      cid = callActionControl.getPluginId();
      call = callActionControl.getCall();
    }
    // An existing item is removed and added back rather than created again. This keeps the same
    // action object and places it where add puts items.
    IContributionItem item = toolBarManager.find(callActionDescriptor.getId());
    if (item != null) {
      IContributionItem removeItem = toolBarManager.remove(item);
      toolBarManager.add(removeItem);
      // The cast assumes the found item is an ActionContributionItem wrapping a CallAction. Any
      // other item type throws ClassCastException.
      CallAction sa = (CallAction)((ActionContributionItem)item).getAction();
      // Reference comparison: the call is reassigned only when it is a different object.
      if (sa.getCall() != call) {
        sa.setCall(call);
      }
    } else {
      // The descriptor builds the action for the plugin ID; a null result adds nothing.
      CallAction sa = callActionDescriptor.getAction(cid);
      if (sa != null) {
        sa.setCall(call);
        sa.setControl(callActionControl);
        sa.setSToolBarManager(toolBarManager);
        // Called after the call, control and manager are set, so enablement is computed from them.
        sa.doEnablement();
        toolBarManager.add(sa);
      }
    }
  }

  public void layoutToolBar(SToolBarManager toolBarManager) {
    toolBarManager.update(true);
    // update(true) forces the manager to rebuild its items, then the parent is laid out again so
    // it sizes to the changed toolbar.
    getParent().layout(true);
  }

  public void updateAllCallActions(SToolBarManager toolBarManager, String callActionId, ICallActionControl callActionControl) {
    IContributionItem[] contributionItems = toolBarManager.getItems();
    for (int i = 0; i < contributionItems.length; i++) {
      IContributionItem contributionItem = contributionItems[i];
      if (contributionItem != null) {
        String s = contributionItem.getId();
        // The callActionId goes through unchanged as the property ID for each item's update.
        updateCallAction(toolBarManager, s, callActionId, callActionControl);
      }
    }
  }

  public void updateCallAction(SToolBarManager toolBarManager, String id, String callId, ICallActionControl callActionControl) {
    IContributionItem contributionItem = getCallActionItem(toolBarManager, id);
    if (contributionItem != null) {
      updateContributionItem(contributionItem, callId, callActionControl);
    }
  }

  /**
   * Returns find's result directly, which is null when no item has that ID.
   */
  public IContributionItem getCallActionItem(SToolBarManager toolBarManager, String id) {
    IContributionItem item = toolBarManager.find(id);
    if (item != null) {
      return item;
    }
    return null;
  }

  public void updateContributionItem(IContributionItem contributionItem, String callId, ICallActionControl callActionControl) {
    // Items that are not action items, or hold a non-CallAction action, are left untouched.
    if ((contributionItem instanceof ActionContributionItem)) {
      IAction action = ((ActionContributionItem)contributionItem).getAction();
      if ((action instanceof CallAction)) {
        // A null control keeps the action's current call but still refreshes visibility and the
        // item.
        if (callActionControl != null) {
          Call c = callActionControl.getCall();
          if (((CallAction)action).getCall() != c) {
            ((CallAction)action).setCall(c);
          }
        }
        // Visibility is set from the action's isVisible(true) before update refreshes the item for
        // the given property ID.
        contributionItem.setVisible(((CallAction)action).isVisible(true));
        contributionItem.update(callId);
      }
    }
  }
}
