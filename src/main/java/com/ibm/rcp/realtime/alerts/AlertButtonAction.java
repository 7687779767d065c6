package com.ibm.rcp.realtime.alerts;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 * An extension of Action that is used for all alert buttons
 */
public class AlertButtonAction extends Action {
    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected Shell alertShell = null;
    /**
     * Defaults to false, so an action built with the two-argument constructor never closes its
     * alert.
     */
    protected boolean closeShell;
    protected AlertWindow alert = null;
    
    /**
     * Constructor to create an empty action with specified action text and action style.
     * @param text - text of for the action
     * @param style - the style is one of AS_PUSH_BUTTON, AS_CHECK_BOX, and AS_RADIO_BUTTON from Action.
     */
    public AlertButtonAction(String text, int style) {
        super(text, style);
    }
    
    /**
     * Constructor to create an empty action with specified action text and action style.
     * @param text - text of for the action
     * @param style - the style is one of AS_PUSH_BUTTON, AS_CHECK_BOX, and AS_RADIO_BUTTON from Action.
     * @param closeShell - indicates whether to close the alert when the run() method is called
     */
    public AlertButtonAction(String text, int style, boolean closeShell) {
        super(text, style);
        this.closeShell = closeShell;
    }
    
    /**
     * Set the alertShell to the given value
     * @param alertShell
     */
    public void setShell(Shell alertShell) {
        this.alertShell = alertShell;
    }
    
    /**
     * Set the alert window to the given value
     * @param alert
     */
    public void setAlertWindow(AlertWindow alert) {
        this.alert = alert;
    }
    
    /**
     * Returns the alert window associated with this action
     * @return
     */
    public AlertWindow getAlertWindow() {
        return alert;
    }
    
    /**
     * Closes the alert if an alert window is set and closeShell is enabled
     */
    protected void closeAlert() {
        if (alert != null) {
            if (closeShell == true)
                alert.closeAlert();
        }
    }
    
    /**
     * Calls closeAlert().
     */
    public void run() {
        closeAlert();
    }
}
