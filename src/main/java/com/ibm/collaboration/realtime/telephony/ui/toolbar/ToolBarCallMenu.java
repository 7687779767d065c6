/*
 * Drop-down hang-up action for a conference moderator whose call supports leaving; it is visible
 * only when enabled. Its menu offers leaving the call and ending it for everyone. Leaving calls
 * stopCall with true directly, except that a moderator in a conference-service meeting with a
 * named room is first warned by a dialog. Ending for everyone asks for confirmation and then calls
 * stopCall with false. The icon uses a right-to-left variant when TelephonyUtil.isArabic returns
 * true.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EndCallForEveryoneDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.LeaveCallWarningDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Tool to start a call or hang up an existing call
 * 
 * 
 */
public class ToolBarCallMenu extends MenuEnabledCallAction {

    /**
     * Contributed action id
     */
    public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarCallMenu";
    /**
     * The logger is named after ToolBarCall's package; both classes share that package, so they
     * log to the same logger.
     */
    static final Logger _logger = Logger.getLogger(ToolBarCall.class.getPackage().getName());

    @Override
    public String getToolTipText() {
        if (getControl() != null && getCall() != null && getControl().isConference() && getControl().isModerator()) {
            return Messages.tooltip_end_call;
        } else {
            return Messages.tooltip_leave_call;
        }
    }

    @Override
    public boolean isEnabled() {
        if (getControl() == null || getCall() == null) {
            return false;
        }

        // All four conditions must hold: base check, conference, moderator and leaveCall support;
        // a moderator of a call that is not a conference, for instance, gets false.
        if (!super.isEnabled() || !getControl().isConference() || !getControl().isModerator()) {
            return false;
        } else {
            if (getCall().isCapabilitySupported("leaveCall")) {
                return true;
            } else {
                return false;
            }

        }
    }

    @Override
    public boolean isVisible() {
        return isEnabled();
    }

    @Override
    public void addMenuItems(final Menu menu) {
        // Without a control or call the menu is left empty.
        if (getControl() == null || getCall() == null) {
            return;
        }

        // The leave item depends only on leaveCall support, not on moderator status; the
        // end-for-everyone item below depends on conference and moderator instead.
        if (getCall().isCapabilitySupported("leaveCall")) {
            MenuItem leaveCall = new MenuItem(menu, SWT.NONE);
            leaveCall.setText(Messages.menu_leave_call);
            leaveCall.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine("Leave call option selected");
                    }
                    if (getCall().getCallOptions() != null && getCall().getCallOptions().getProperties() != null) {
                        // The warning is shown only when the user is moderator, the
                        // ServiceProviderId matches the conference service ignoring case, and
                        // MeetingRoomName is present and non-empty. A missing ServiceProviderId
                        // defaults to the empty string and so fails the match; missing options or
                        // properties skip this check and leave immediately.
                        Properties callOptions = getCall().getCallOptions().getProperties();
                        // If the moderator is in a voip meeting... 
                        if (getControl().isModerator()
                                && "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService"
                                        .equalsIgnoreCase(callOptions.getProperty("ServiceProviderId", ""))
                                && callOptions.getProperty("MeetingRoomName") != null
                                && !callOptions.getProperty("MeetingRoomName").equalsIgnoreCase("")) {

                            LeaveCallWarningDialog leaveCallWarning = new LeaveCallWarningDialog(getControl()
                                    .getControlShell());
                            // Only the dialog's leave result stops the call; any other result
                            // keeps the user in the call.
                            switch (leaveCallWarning.open()) {
                            case 12: // leave the call
                                getControl().stopCall(getCall(), true);
                                break;
                            }
                        } else {
                            getControl().stopCall(getCall(), true);
                        }
                    } else {
                        getControl().stopCall(getCall(), true);
                    }
                }
            });
        }

        if (getControl().isConference() && getControl().isModerator()) {
            MenuItem endCallForEveryone = new MenuItem(menu, SWT.NONE);
            endCallForEveryone.setText(Messages.menu_end_call_for_everyone);
            endCallForEveryone.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine("End call for everyone option selected");
                    }
                    EndCallForEveryoneDialog endCallForEveryoneDialog = new EndCallForEveryoneDialog(getControl()
                            .getControlShell());
                    // As in ToolBarCall.run, only the end-for-everyone result acts; otherwise the
                    // call continues.
                    switch (endCallForEveryoneDialog.open()) {
                    case 11: // end the call for everyone
                        getControl().stopCall(getCall(), false);
                        break;
                    }
                }
            });
        }
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        ImageDescriptor result = null;
        if (isEnabled()) {
            // The enabled and disabled states each choose between a right-to-left image and a
            // default image; no high-contrast scaling is applied here.
            if (TelephonyUtil.isArabic())
                result = ImageUtils.getImageDescriptor("images/oneUI/ST9_hangup_moderator_rtl.png");
            else
                result = ImageUtils.getImageDescriptor("images/oneUI/ST9_hangup_moderator.png");
        } else {
            if (TelephonyUtil.isArabic())
                result = ImageUtils.getImageDescriptor("images/oneUI/ST9_hangup_moderator_rtl_d.png");
            else
                result = ImageUtils.getImageDescriptor("images/oneUI/ST9_hangup_d.png");
        }

        return result;
    }

}
