/*
 * Tray menu entry that ends a conference call for every participant. It is shown and enabled only
 * when the control is an ICallWindow showing a conference and the current user is moderator of
 * that call. Running it opens a confirmation dialog and stops the call only for the matching
 * dialog result.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EndCallForEveryoneDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.ITrayCallActionExtension;
import com.ibm.collaboration.realtime.telephony.ui.extension.SystemTrayCallAction;

import java.util.logging.Logger;

public class HangUpTrayCallAction extends SystemTrayCallAction implements ITrayCallActionExtension {

  /** 
   * <code>Logger</code> to log information to
   */
  private static final Logger _logger = Logger.getLogger(HangUpTrayCallAction.class.getPackage().getName());
  
  public boolean isVisible() {
    // Visibility follows the enabled check, so users who are not moderators of a conference do not
    // see the entry.
    return isEnabled();
  }

  public void run() {
    // The dialog is parented on the call window's shell and blocks until the user answers.
    EndCallForEveryoneDialog dialog = new EndCallForEveryoneDialog(getControl().getControlShell());
    int response = dialog.open();
    
    // 11 is the dialog's result for ending the call for everyone
    if (response == 11) {
      getControl().stopCall(getCall(), false);
    }
  }

  public boolean isEnabled() {
    Object control = getControl();
    if (control instanceof ICallWindow)
      return ((ICallWindow) control).isConference() && TelephonyUtil.isModerator(getCall().getId());
    return false;
  }

  public String getText() { 
    return Messages.menu_end_call_for_everyone;
  }
  
  public String getToolTipText() {
    return Messages.menu_end_call_for_everyone;
  }
}
