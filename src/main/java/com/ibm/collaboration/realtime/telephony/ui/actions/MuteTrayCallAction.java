/*
 * Tray menu entry that mirrors the mute button on the call window's action toolbar. It finds that
 * toolbar item by id, caches its CallAction, and passes visibility, enabled state, text, tooltip
 * and run through to it. When the item cannot be found it is hidden and disabled and its text and
 * tooltip are null; visibility also requires the control to be an ICallWindow.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.ITrayCallActionExtension;
import com.ibm.collaboration.realtime.telephony.ui.extension.SystemTrayCallAction;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;

public class MuteTrayCallAction extends SystemTrayCallAction implements ITrayCallActionExtension {
  public final static String MUTE_CALL_ACTION = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMute";

  /**
   * Cached once found; while it is null each call looks the item up again.
   */
  private CallAction muteCallAction = null;
  
  public boolean isVisible() {
    if ((getMuteCallAction() != null) &&
        (getControl() instanceof ICallWindow)) {
      boolean visible = getMuteCallAction().isVisible();
      // The mute action's visibility is copied into this tray action's own state as well as
      // returned.
      super.setVisible(visible);
      return visible;
    }
    return false;
  }

  public void run() {
    muteCallAction = getMuteCallAction();
    if (muteCallAction != null) {
      muteCallAction.run();
    }
  }

  private CallAction getMuteCallAction() {
    if (muteCallAction != null) 
      return muteCallAction;

    IContributionItem item = null;
    
    try {
      // Any exception from the lookup, including a null toolbar, is treated as the item not being
      // found.
      item = getControl().getCallActionToolBar().getCallActionItem(MUTE_CALL_ACTION);
    }
    catch (Exception e) {
      item = null;
    }

    // The id is checked again before the item is cast to an ActionContributionItem holding a
    // CallAction.
    if ((item != null)
        && (item.getId().equals(MUTE_CALL_ACTION))) {
      muteCallAction = (CallAction) ((ActionContributionItem) item).getAction();
    }

    return muteCallAction;
  }
  
  public boolean isEnabled() {
    if (getMuteCallAction() != null) 
      return getMuteCallAction().isEnabled();
    return false; 
  }

  public String getText() { 
    if (getMuteCallAction() != null) 
      return getMuteCallAction().getMenuText();
    return null;
  }

  public String getToolTipText() {
    if (getMuteCallAction() != null) 
      return getMuteCallAction().getToolTipText();
    return null;
  }


}
