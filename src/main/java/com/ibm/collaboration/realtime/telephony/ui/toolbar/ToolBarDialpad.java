/*
 * Shows a dial pad for the current call at the mouse pointer. A single DialPad is kept in a static
 * field shared by all instances and is tied to the id of the call it was built for. prepareDialpad
 * reuses that pad for the same call, or disposes it and builds a new one for a different call.
 * Enablement walks a chain of checks (control, call, call id, active state, local participant),
 * logging at FINER why it fails, and then asks ActionUtils about the device in use.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.DialPad;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * 
 *         Action to display Dialpad.
 */
public class ToolBarDialpad extends CallAction {

    static private final Logger _logger = Logger.getLogger(ToolBarDialpad.class.getPackage().getName());

    /**
     * Static, so at most one dial pad exists across all toolbars, and dispose on any instance
     * clears it.
     */
    static private DialPad _currentDialpad = null;

    public ToolBarDialpad() {
        // Intentionally left blank.
    }

    @Override
    public int getAccelerator() {
        return SWT.CTRL + (int) 'D';
    }

    @Override
    public void run() {
        // The cursor position is captured before any checks and is passed to toggle as the pad's
        // position.
        Point point = Display.getDefault().getCursorLocation();
        // With no toolbar, nothing is prepared or opened.
        if (getCallActionToolBar() == null)
            return;
        
        if (this.prepareDialpad()) {
            // Only reached when a pad that matches the current call exists or could be built.
            _currentDialpad.toggle(point.x, point.y);
        }
    }

    @Override
    public void dispose() {
        // A pad that is already disposed is left alone; the field is cleared only after a live pad
        // is disposed.
        if (_currentDialpad != null && !_currentDialpad.isDisposed()) {
            _currentDialpad.dispose();
            _currentDialpad = null;
        }
    }

    @Override
    public String getToolTipText() {

        return Messages.dialpad;
    }

    @Override
    public String getMenuText() {

            return Messages.menu_dialpad;

    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        // The same icon is used whether or not the action is enabled.
        ImageDescriptor imageDescriptor = ImageUtils.getImageDescriptor("images/oneUI/ST9_dialpad.png");
		
        // If in high contrast, ensure is good.
        if ( SwtUtils.usingHighContrast()){
            return SwtUtils.getScaledImageDescriptor( imageDescriptor );                
        }
        
        return imageDescriptor;
    }

    @Override
    public boolean isVisible() {
        if (ActionUtils.isDialpadVisible(getCall(), getDeviceInUse())) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean isEnabled() {

        if (getControl() == null){
            _logger.finer("Disabling dialpad because control is null");
            return false;
        }
        
        Call call = getCall();

        if (call == null){
            _logger.finer("Disabling dialpad because call is null");
            return false;
        }

        if (call.getId() == null){
            _logger.finer("Disabling dialpad because call id is null");
            return false;
        }
        
        // An inactive call disables the dial pad even when every other check passes.
        if (call.isActive() == false) {
            _logger.finer("Disabling dialpad because call is inactive");
            return false;
        }

        try {
            if(call.getLocalParticipant()==null){
                _logger.finer("Disabling dialpad because my user id is null");
                return false;
            }
        } catch (TelephonyServiceException e) {
            _logger.finer("Disabling dialpad because my user id cannot be determined");
            return false;
        }
        
        EndpointDescriptor deviceInUse = getDeviceInUse();
        // The final answer depends on the call and the device in use; the checks above only rule
        // out cases.
        boolean isEnabled = ActionUtils.isDialpadEnabled(call, deviceInUse);
        
        if ( _logger.isLoggable( Level.FINER )) {
            _logger.fine("Device in use: " + deviceInUse);
            if(deviceInUse!=null)
                _logger.finer("Is computer: " + deviceInUse.isComputer());
            _logger.finer("isDialpadEnabled: " + isEnabled);
        }


        return isEnabled;
    }

    /**
     * Preparing for opening of the dialpad container with the new instance or
     * previous controls based on the callID.
     * 
     * @return whether preparation was successful.
     */
    private boolean prepareDialpad() {

        String callId = null;
        if (getCall() != null)
            callId = getCall().getId();

        // With no pad, or only a disposed one, a new pad is built. This needs a live control shell
        // and a known call id; if any is missing the method returns false.
        if (_currentDialpad == null || _currentDialpad.isDisposed()) {
            if (getControlShell() != null && 
                    getControlShell().getShell() != null &&
                    !getControlShell().getShell().isDisposed() &&
                    callId != null) {
                _currentDialpad = new DialPad(getControlShell(), callId);
                _currentDialpad.layout();
            }
            else {
                return false;
            }
        }
        else {
            // Same call id: the existing pad is reused without rebuilding.
            if (callId != null && callId.equals(_currentDialpad.getCallId())) {
                return true;
            }
            else {
                // Different call, or a null call id: dispose the pad and recurse. The recursion
                // sees a null field, so it takes the build branch and cannot recurse again.
                _currentDialpad.dispose();
                _currentDialpad = null;
                return this.prepareDialpad();
            }
        }

        return true;
    }

}
