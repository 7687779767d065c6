/*
 * Tray menu entry for a call window that brings the window's shell to the front and labels itself
 * from the call: the other party's name for a two-person call or a conference title for more than
 * two, with a video variant when either the call or the window reports video. It is visible only
 * when its control is an ICallWindow. Whenever no specific label applies or reading the
 * participants fails, the control's own title is used.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.ITrayCallActionExtension;
import com.ibm.collaboration.realtime.telephony.ui.extension.SystemTrayCallAction;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Shell;

public class DisplayCallWindowTrayCallAction extends SystemTrayCallAction implements ITrayCallActionExtension {
  /** 
   * <code>Logger</code> to log information to
   */
  private static final Logger _logger = Logger.getLogger(DisplayCallWindowTrayCallAction.class.getPackage().getName());

  public boolean isVisible() {
    Object control = getControl();
    // Visibility is pushed into the action's state through setVisible as well as returned.
    if (control instanceof ICallWindow) {
      setVisible(true);
      return true;
    }
    return false;
  }

  public void run() {
    Shell shell = getControl().getControlShell();
    // A missing or disposed shell is skipped; otherwise the shell is shown, restored from
    // minimized and then forced active, in that order.
    if (shell != null && !shell.isDisposed()) {
      shell.setVisible(true);
      shell.setMinimized(false);
      shell.forceActive();
    }
  }

  public boolean isEnabled() {
    return true;
  }

  public String getText() {
    Object control = getControl();
    if (control instanceof ICallWindow) {
      Call call = ((ICallWindow) control).getCall();
      try {
        // Example: 2 participants gives the other party's name, 3 or more gives a conference
        // title, while 0 or 1 falls through to the window title.
        int numberOfParticipants = call.getParticipants().size();
        if (numberOfParticipants == 2) {
          Participant participant = TelephonyUtil.getOtherParticipant(call);
          // If no other participant can be found the two-person label is skipped and the title is
          // used.
          if (participant != null) {
            if (call.isVideoCall() || ((ICallWindow) control).isVideoCall()) 
              return MessageFormat.format(Messages.tray_title_2way_video_call, participant.getDisplayName());
            else
              return MessageFormat.format(Messages.tray_title_2way_call, participant.getDisplayName());
          }
        }
        else if (numberOfParticipants > 2) {
          if (call.isVideoCall() || ((ICallWindow) control).isVideoCall())
            return Messages.tray_title_video_conference;
          else
            return Messages.tray_title_conference;
        }
      }
      catch (TelephonyServiceException e) {
        // A failure to read participants is logged at warning level and the title is used instead.
        _logger.log(Level.WARNING, e.getMessage());
      }
    }
    return getControl().getTitle();
  }

  public String getToolTipText() {
    // The tooltip shows the same label as the menu text.
    return getText();
  }
}
