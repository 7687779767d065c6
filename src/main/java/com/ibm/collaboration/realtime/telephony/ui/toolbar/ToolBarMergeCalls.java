/*
 * Merges the current call with another call. Enablement and visibility come from ActionUtils. run
 * asks the call for its mergeable calls and merges only when the list holds exactly one; with any
 * other count nothing happens. doQuickMerge looks up both call windows by call id, picks the
 * primary call based on whether the current call is on hold, and passes both ids and display names
 * to TelephonyCallHandler. Telephony errors are logged at WARNING.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * 
 * Merges the current call with the other call when exactly one mergeable
 * call is available.
 * 
 */
public class ToolBarMergeCalls extends CallAction {

    /**
     * Logger for WARNING failures and for the FINE messages written by out().
     */
    private static final Logger _logger = Logger.getLogger(ToolBarMergeCalls.class.getPackage().getName());

    public ToolBarMergeCalls() {
        // Intentionally left blank.
    }

    @Override
    public int getAccelerator() {
        // Ctrl+G: the SWT.CTRL modifier bit plus the character code of 'G'.
        return SWT.CTRL + (int) 'G';
    }

    @Override
    public void run() {
        openMergeDialog();
    }

    @Override
    public boolean isVisible() {
        return ActionUtils.isMergeCallsVisible(this.getCall());
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }

        return ActionUtils.isMergeCallsEnabled(getCall());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        ImageDescriptor imageDescriptor = null;
        if (this.isEnabled()) {
            imageDescriptor = ImageUtils.getImageDescriptor("images/MergeActiveCall_16x16.png"); //$NON-NLS-1$
        } else {
            imageDescriptor = ImageUtils.getImageDescriptor("images/MergeActiveCall_d_16x16.png"); //$NON-NLS-1$
        }

        // If in high contrast, ensure is good.
        if (SwtUtils.usingHighContrast()) {
            return SwtUtils.getScaledImageDescriptor(imageDescriptor);
        }

        return imageDescriptor;
    }

    @Override
    public String getToolTipText() {
        // The tooltip has its mnemonic marker removed; the menu text uses a separate message
        // string.
        return SwtUtils.removeMnemonic(Messages.merge_active_calls);
    }

    @Override
    public String getMenuText() {
        return Messages.menu_merge_active_calls;
    }

    /**
     * Writes the message at FINE, and only when that level is loggable.
     */
    public void out(String msg) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine(msg);
        }
    }

    protected void openMergeDialog() {
        // Without a toolbar, no merge is attempted.
        if( getCallActionToolBar() == null ) {
            return;
        }

        try {
            List mergeableCalls = getCall().getMergeableCalls();
            // Only a single candidate is merged. For example, a list of zero or two calls leaves
            // everything unchanged, with no dialog and no log.
            if (mergeableCalls.size() == 1) {
                doQuickMerge( (Call) mergeableCalls.get(0) );
                return;
            }
        } catch (TelephonyServiceException e) {
            if (_logger.isLoggable(Level.WARNING)) {
                _logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
    } // END openMergeDialog

    protected void doQuickMerge( Call callToMerge ) {
        String mergeCallId = null;
        ICallWindow mergeWindow = null;
        // Both windows are found by call id; if either is missing, the merge is abandoned.
        ICallWindow primaryWindow = CallWindowHandler.getCallWindow(getCall().getId());
        if (callToMerge != null) {
            mergeCallId = callToMerge.getId();
            mergeWindow = CallWindowHandler.getCallWindow(mergeCallId);
        }
        
        if(primaryWindow==null || mergeWindow==null)
            return;

        try {
            String primaryCallId = getCall().getId();
            boolean isSecondary = false;
            // For a two-party call, the hold state comes from whether the local user is paused;
            // for a conference call, it comes from the call itself.
            if (!getCall().isConferenceCall()) {
                isSecondary = this.isLocalUserPaused();
            } else {
                isSecondary = getCall().isPaused();
            }

            // Display names are taken from the windows, not from the Call objects.
            String primaryCallNumber = TelephonyUtil.getNameToDisplayForMerging( primaryWindow );
            String mergeCallNumber = TelephonyUtil.getNameToDisplayForMerging( mergeWindow );
            
            if (isSecondary) {                
                // The current call is on hold, so the other call is merged into as primary
                TelephonyCallHandler.mergeCalls(mergeCallId, mergeCallNumber, primaryCallId, primaryCallNumber);
                
            } else {                
                // When the current call is not on hold, it is the primary and the other call is
                // merged into it.
                TelephonyCallHandler.mergeCalls(primaryCallId, primaryCallNumber, mergeCallId, mergeCallNumber);
            }
        } catch (TelephonyServiceException e) {
            if (_logger.isLoggable(Level.WARNING)) {
                _logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

    }
}
