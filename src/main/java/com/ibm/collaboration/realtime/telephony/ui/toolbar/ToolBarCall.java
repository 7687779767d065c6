/*
 * Hang-up toolbar action that is shown only while it is enabled. It leaves the call when the call
 * supports leaving, and for a conference moderator it offers to end the call for everyone through
 * a confirmation dialog. Enablement is withheld when there is no control or call, when the local
 * participant is disconnected, or in a missed-call window. It is also withheld in conferences
 * where the base check fails or the moderator can leave.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EndCallForEveryoneDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tool to start a call or hang up an existing call
 * 
 * 
 */
public class ToolBarCall extends CallAction {
    static final Logger _logger = Logger.getLogger(ToolBarCall.class.getPackage().getName());
    /**
     * Contributed action ID
     */
    public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarCall";

    @Override
    public boolean isEnabled() {
        if (getControl() == null || getCall() == null) {
            return false;
        }

        // Example: a moderator in a conference whose call supports leaveCall gets false here.
        // ToolBarCallMenu.isEnabled accepts that same case when its own base check passes, and
        // offers leaving and ending for everyone as menu items instead.
        if (getControl().isConference() && (!super.isEnabled() || getControl().isModerator()
                && getCall().isCapabilitySupported("leaveCall"))) {
            // if the local user is moderator 
            // and the call supports leaving then disable hangup
            return false;
        } else {
            ParticipantInternal local = getControl().getLocalParticipant();
            if (local != null && local.isDisconnected()) {
                return false;
            } else if (isControlCallWindow() && ((ICallWindow) getControl()).isMissedCall()) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public String getToolTipText() {
        if (getControl() != null && getCall() != null && getControl().isConference() && getControl().isModerator()) {
            return Messages.tooltip_end_call;
        } else {
            return Messages.tooltip_leave_call;
        }
    }

    @Override
    public boolean isVisible() {
        return isEnabled();
    }

    @Override
    public void run() {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Leave call button clicked");
        }
        if (getControl() != null && getCall() != null) {
            // If leaving is supported, leave the call
            if (getCall().isCapabilitySupported("leaveCall")) {
                // Leaving happens before the moderator prompt; stopCall is passed true to leave
                // here and false below to end the call for everyone.
                getControl().stopCall(getCall(), true);
            }

            if (getControl().isConference() && getControl().isModerator()) {
                EndCallForEveryoneDialog endCallForEveryoneDialog = new EndCallForEveryoneDialog(getControl()
                        .getControlShell());
                // Any other dialog result leaves the call untouched.
                switch (endCallForEveryoneDialog.open()) {
                case 11: // end the call for everyone
                    getControl().stopCall(getCall(), false);
                    break;
                }
            }

        }
    }
}
