package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.EclipseRestartUtil;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action that displays a dialog asking a user if they would like to enable or
 * disable SUT.
 * 
 */
public class EnableDisableSUTAction implements IWorkbenchWindowActionDelegate {
    private static final Logger _logger = Logger
            .getLogger(EnableDisableSUTAction.class.getName());

    @Override
    public void dispose() { /* noop */
    }

    @Override
    public void init(IWorkbenchWindow window) { /* noop */
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) { /* noop */
    }

    @Override
    public void run(IAction action) {
        MessageDialog edmd = createEnableDisableMessageDialog();

        // returns 0 if the first button listed was pressed
        if (edmd.open() == 0) {
            // Read before writing so the new value is the inverse of the current state, and the
            // restart text matches what was toggled.
            boolean enabled = PlatformUtil.isSutEnabled();

            // The shared preference node; the false argument is passed through unchanged.
            IEclipsePreferences ep = WorkbenchAdapter.getInstance()
                    .getEclipsePreferences("com.ibm.collaboration.realtime", false);

            // We're showing our own dialog...disable the one in CommunityAdapter
            CommunityAdapter.disableRestartDialog();

            // Set the enableSUT preference
            ep.put("enableSUT", enabled ? "false" : "true");
            try {
                // Without flush the toggled value may not be on disk before the restart below, and
                // the change would be lost; failures are only logged at FINE.
                ep.flush();
            } catch (Exception e) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINE,
                            "Error while saving enableSUT preference to disk.", e);
                }
            }

            // Show restart dialog outside of CommunityAdapter because
            // CommunityAdapter may not be expecting this.  We need to disable 
            // the CommunityAdapter dialog (see above) to prevent the user from 
            // getting 2 restart popups.
            MessageDialog md = new MessageDialog(
                    null,
                    Messages.restartDialogTitle,
                    null,
                    enabled ? Messages.restartDialogMessageDisable
                            : Messages.restartDialogMessageEnable,
                    MessageDialog.NONE,
                    new String[] {
                            Messages.restartDialogButtonLabel,
                            Messages.cancelButtonLabel },
                    1);

            // returns 0 if the first button listed was pressed
            if (md.open() == 0) {
                EclipseRestartUtil.restartClient();
            }
        }
    }

    /** Creates a dialog for asking users to enable or disable SUT*/
    private MessageDialog createEnableDisableMessageDialog() {
        // Button index 0 is the enable or disable action in both variants, which run relies on
        // when it tests open() == 0.
        MessageDialog messageDialog = null;

        // check if SUT is already enabled and display button label option appropriately
        if (PlatformUtil.isSutEnabled()) {
            messageDialog = new MessageDialog(
                    null,
                    Messages.disableSUTDialogTitle,
                    null,
                    Messages.disableSUTMessage,
                    MessageDialog.NONE,
                    new String[] {
                            Messages.disableSUTButtonLabel,
                            Messages.cancelButtonLabel },
                    0
                    );
        } else {
            messageDialog = new MessageDialog(
                    null,
                    Messages.enableSUTDialogTitle,
                    null,
                    Messages.enableSUTMessage,
                    MessageDialog.NONE,
                    new String[] {
                            Messages.enableSUTButtonLabel,
                            Messages.cancelButtonLabel },
                    0);
        }

        return messageDialog;
    }
}
