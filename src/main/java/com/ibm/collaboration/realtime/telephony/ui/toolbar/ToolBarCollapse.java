/*
 * Toggles whether the call window's participant area is shown, for a call window that is in image
 * view and is not a video call. The toggle runs inside a UI job, so the window is changed on the
 * UI thread. The job flips the collapsed state, refreshes the window UI, then fires a "handled"
 * property change. The tooltip, menu text and icon are all read from the same collapsed flag: they
 * offer restore while the area is collapsed and collapse otherwise. Visibility follows enablement,
 * so the action is hidden whenever it cannot run.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.progress.UIJob;

/**
 *         Action to collapse (or restore) the participant area of the call window for Image calls.
 */
public class ToolBarCollapse extends CallAction {

    /**
     * Logger named after the package and shared by every instance; here it only warns when no call
     * window is found.
     */
    static private final Logger _logger = Logger.getLogger(ToolBarCollapse.class.getPackage().getName());
    
    /**
     * Unique identifier for the action.
     */
    public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarCollapse"; //$NON-NLS-1$

    public ToolBarCollapse() {
        // Intentionally left blank.
    }

    @Override
    public void run() {
        // Scheduling the UIJob defers the work to the UI thread and run() returns at once, so the
        // control is read when the job runs, not when the action was invoked.
        new UIJob("collapse/expand call window") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
			   // When the control is not a call window, the job ends with CANCEL_STATUS and no
			   // "handled" event fires.
			   if (isControlCallWindow()) {
		        ICallWindow callWindow = (ICallWindow) getControl();
		        if(callWindow!=null){
		        // Passing true when collapsed shows the area again and passing false hides it, so
		        // each run inverts the current state.
		        if(callWindow.isParticipantAreaCollapsed()){
		            callWindow.displayParticipantArea(true);
		        }else{
		            callWindow.displayParticipantArea(false);
		        }
		        // Runs after either branch, so the window is refreshed whichever way the area
		        // moved.
		        callWindow.updateCallWindowUI();
		        }else{
		            if (_logger.isLoggable(Level.WARNING)) {
		                _logger.warning(LogMessages.could_not_find_active_call);
		            }
		        }
		        // Notify listeners that the action has been handled.
		        firePropertyChange("handled", null, null); //$NON-NLS-1$
		        // OK is returned even when no window was found, because the "handled" event fires
		        // in both branches.
		        return Status.OK_STATUS;
		    }else{
		        return Status.CANCEL_STATUS;
		    }

			}
		}.schedule();
    }

    @Override
    public int getAccelerator() {
        // Ctrl+W: the SWT.CTRL modifier bit plus the character code of 'W'.
        return SWT.CTRL + (int) 'W';
    }

    @Override
    public String getToolTipText() {
        if (isControlCallWindow()) {
            ICallWindow callWindow = (ICallWindow) getControl();
            // A null window falls through to the collapse text, the same as an expanded window.
            if(callWindow!=null && callWindow.isParticipantAreaCollapsed()){
                return Messages.tooltip_restore_call_window;
            }else{
                return Messages.tooltip_collapse_call_window;
            }
        }else{
            // Controls that are not call windows get no tooltip.
            return null;
        }
    }

    @Override
    public String getMenuText() {
        if (isControlCallWindow()) {
            ICallWindow callWindow = (ICallWindow) getControl();
            if(callWindow!=null && callWindow.isParticipantAreaCollapsed()){
                return Messages.menu_restore_call_window;
            }else{
                return Messages.menu_collapse_call_window;
            }
        }else
            return null;
    }

    @Override
    public boolean isEnabled() {
        if (isControlCallWindow()) {
            ICallWindow callWindow = (ICallWindow) getControl();
            // Enabled only for a non-null call window that is in image view and not a video call;
            // every other case returns false.
            if(callWindow != null && !callWindow.isVideoCall() && callWindow.isImageView())
                return true;
            else
                return false;
        }else
            return false;
    }

    @Override
    public String getId() {
        return ACTION_ID;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        ImageDescriptor image = null;
        if (isControlCallWindow()) {
            ICallWindow callWindow = (ICallWindow) getControl();

            if (callWindow != null && callWindow.isParticipantAreaCollapsed()) {
                // The arrow2 icon is used while collapsed and the plain arrow otherwise; a null
                // window also gets the plain arrow.
                image = ImageUtils.getImageDescriptor("images/oneUI/ST9_AV_arrow2.png"); //$NON-NLS-1$
            } else {
                image = ImageUtils.getImageDescriptor("images/oneUI/ST9_AV_arrow.png"); //$NON-NLS-1$
            }

            // If in high contrast, ensure is good.
            if (SwtUtils.usingHighContrast()){
                // In high-contrast mode the descriptor goes through SwtUtils scaling. A control
                // that is not a call window skips this branch and returns null.
                return SwtUtils.getScaledImageDescriptor( image );                
            }
        }
        return image;
    }

   @Override
    public void dispose() {
    }

	@Override
	public boolean isVisible() {
		// Visible exactly when enabled, so a disabled collapse button is never shown.
		return isEnabled();
	}

}
