/*
 * Toggles the local user's hold on the current call from the call toolbar and menus, using
 * isLocalUserPaused to choose between resumeCall and pauseCall and to pick the text and icon.
 * After either request, setProcessing records the call id in a static map and schedules a UI timer
 * that removes it after the preference interval and refreshes the control. Meanwhile isEnabled and
 * ToolBarResumeCall's isProcessing check return false for that call. The interval and the map are
 * static, so every instance and ToolBarResumeCall share them.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ToolBarPause extends CallAction 
{
    private final static Logger _logger = Logger.getLogger(ToolBarPause.class.getPackage().getName());

    /**
     * Set true when this action pauses the call and false when it resumes it. isEnabled uses it to
     * keep the button enabled on a non-computer device so the user can still resume. Unlike the
     * static fields below, this is per instance.
     */
    private boolean _pausedInCallWindow = false;
    /**
     * Milliseconds for the processing window, read from the pauseResumeInterval preference each
     * time an instance is built and shared by all callers of setProcessing. While it is 0 or
     * negative, which includes before any ToolBarPause is constructed, setProcessing does nothing
     * and the buttons are never held disabled.
     */
    private static int _interval;

    // holds the call ids of calls that are currently pausing or resuming
    // for disabling the pause/resume buttons until the call is fully paused
    // or resumed.
    private static WeakHashMap<String, Boolean> _processingMap = new WeakHashMap<String, Boolean>();

    public ToolBarPause() 
    {
        _interval = TelephonyUIPlugin.getDefault().getPreferenceStore().getInt("pauseResumeInterval");
    }
    
    // true while a pause/resume of the call is still within its processing interval.
    static boolean isProcessing(String callId){
      return _processingMap.containsKey(callId);
    }
    
    public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarPause";
    
    public int getAccelerator()
    {
        // Ctrl+H triggers the action.
        return SWT.CTRL | 'H';
    }

    public void run() 
    {
        try
        {
            // The same action both pauses and resumes, branching on the current paused state. If
            // pauseCall or resumeCall throws, the flag and the processing state are left unchanged
            // and the error is only logged.
            if (isLocalUserPaused()) 
            {
                _logger.fine("resuming call");
                getCall().resumeCall();
                _pausedInCallWindow = false;
                setProcessing(getControlShell(), getControl(), getCall().getId());
                
            } 
            else 
            {
                _logger.fine("pausing call");
                getCall().pauseCall();
                _pausedInCallWindow = true;
                setProcessing(getControlShell(), getControl(), getCall().getId());
            }
        } 
        catch (TelephonyServiceException e) 
        {
            if (_logger.isLoggable(Level.SEVERE)) 
            {
                _logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Package-private so ToolBarResumeCall can start the same window. Example: with an interval of
     * 3000, the call id stays in the map, keeping both buttons disabled, for three seconds. The
     * timer then runs on the shell's display thread, removes the id and asks the control to
     * refresh, skipping the refresh if the shell was disposed by then. Calling again before the
     * timer fires just re-puts the id, and the first timer to fire removes it.
     */
    static void setProcessing(final Shell shell, final ICallActionControl control, final String callId){
      if(_interval > 0){
        _processingMap.put(callId, Boolean.TRUE);
        shell.getDisplay().timerExec(_interval, new Runnable(){ 
          public void run(){ 
            _processingMap.remove(callId);
            if(!shell.isDisposed()) control.updateControlUI();
          }
        });
      }
    }
    
    public String getToolTipText() 
    {
        // The tooltip strips the mnemonic from the hold text only; the menu text keeps it.
        if (isLocalUserPaused()) 
        {
            return Messages.resume_call;
        } 
        else 
        {
            return SwtUtils.removeMnemonic(Messages.put_my_call_on_hold);
        }
    }

    public String getMenuText() 
    {
        if (isLocalUserPaused()) 
        {
            return Messages.menu_resume_call;
        } 
        else 
        {
            return Messages.put_my_call_on_hold;
        }
    }

    public boolean isEnabled()
    {
        Call call = getCall();
        
        if(!super.isEnabled()) {
            if(_logger.isLoggable(Level.FINER)) _logger.finer("false #1 - super not enabled");
            return false;
        }
        
        if(call == null) {
            if(_logger.isLoggable(Level.FINER)) _logger.finer("false #2 - no call");
            return false;
        }
        
        if(!call.isActive()) {
            if(_logger.isLoggable(Level.FINER)) _logger.finer("false #3 - call not active");
            return false;
        }
        
        // Disabled while a pause or resume of this call is still inside its processing window.
        if(_processingMap.containsKey(call.getId())){
          return false;
        }
        
        // Only used in the log message below.
        boolean connected = CallHandler.isCallConnected(call.getId());
        
        if (!ActionUtils.isPauseEnabled(call))
        {
            if (_logger.isLoggable(Level.FINER)) 
            {
                _logger.finer("false #4 - pause not allowed, connected=" + connected);
            }
            return false;
        }

        // If the device is empty, we have to disable the pause button
        EndpointDescriptor deviceInUse = getDeviceInUse();
        
        if (deviceInUse == null)
        {
            _logger.finer("false #5 - device is null");
            return false;
        }

        // A computer device can always pause and resume.
        if (deviceInUse.isComputer()) 
        {
            _logger.finer("true #6 - device is Computer");
            return true;
        }
        
        // If the call was paused from this action, it must stay possible
        // to resume it.
        if (_pausedInCallWindow) 
        {
            _logger.finer("true #7 - call window paused");
            return true;
        }
        
        // Otherwise the action is only enabled when there are no
        // other calls to merge with.
        boolean mergeable = false;
        // The result is true only when getMergeableCalls is empty. If that call throws, the
        // warning is logged and the action stays disabled.
        try 
        {
            mergeable = call.getMergeableCalls().isEmpty();
        } 
        catch (TelephonyServiceException e) 
        {
            _logger.warning(e.getMessage());
        }
        
        if(_logger.isLoggable(Level.FINER)) {
            _logger.finer(Boolean.toString(mergeable) + " #8 - call is mergeable");
        }
        
        return mergeable;
    }

    public ImageDescriptor getImageDescriptor() {
        ImageDescriptor imd = null;
        // A disabled action always shows the greyed hold icon, whether or not the call is paused.
        if (isEnabled()) 
        {
            if (isLocalUserPaused()) 
            {
                imd = ImageUtils.getImageDescriptor("images/On_Hold_16x16.png");
            } 
            else
            {
                imd = ImageUtils.getImageDescriptor("images/Hold_16x16.png");
            }
        } 
        else 
        {
            imd = ImageUtils.getImageDescriptor("images/Hold_16x16_d.png");
        }
        if (SwtUtils.usingHighContrast()) 
        {
            imd = SwtUtils.getScaledImageDescriptor(imd);
        }
        return imd;
    }

    public void dispose() 
    {

    }

    public boolean isVisible() 
    {
        return ActionUtils.isPauseVisible(getCall());
    }
}
