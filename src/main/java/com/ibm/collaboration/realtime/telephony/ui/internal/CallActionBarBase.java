package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionToolBar;
import com.ibm.rcp.jface.action.SToolBarManager;

import org.eclipse.swt.widgets.Composite;

/**
 * Base class for <code>CallActionBar</code>.
 *
 */
public abstract class CallActionBarBase extends Composite {
    /**
     * Constructor.
     *
     * @param parent the parent <code>Composite</code>.
     * @param style the style to be applied to this CallActionBarBase.
     */
    public CallActionBarBase(Composite parent, int style) {
        // The style is passed unchanged to the Composite.
        super(parent, style);
    }

    /**
     * Obtains the <code>SToolBarManager</code> for the collapse area of the
     * CallActionBar.
     *
     * @return the collapse area <code>SToolBarManager</code>.
     */
    public abstract SToolBarManager getCollapseToolBarManager();

    /**
     * Shows or hides the collapse button area of the CallActionBar (the open button).
     *
     * @param showCollapseButton <code>true</code> is the button should be shown,
     *        <code>false</code> otherwise.
     */
    public abstract void setCollapseButtonAreaVisible(boolean showCollapseButton);

    /**
     * Update the state of the LeaveCall dropdown button.
     */
    public abstract void updateLeaveCallMenu();

    /**
     * Causes the Computer button to be pressed.
     *
     * @param endpointDescr the endpoint to be used.
     */
    public abstract void acceptIncomingCall(EndpointDescriptor endpointDescr);

    /**
     * Causes the a call to be declined.
     */
    public abstract void declineIncomingCall();

    /**
     * Obtains the "Voicemail" button.
     *
     * @return the VMail button object.
     */
    public abstract CallButton getVmailButton();

    /**
     * Obtains the "CallActionToolBar" object.
     *
     * @return the CallActionToolBar button object.
     */
    public abstract CallActionToolBar getCallActionToolBar();

    /**
     * Obtains the "Computer" button.
     *
     * @return the Computer button object.
     */
    public abstract CallButton getComputerButton();

    /**
     * Obtains the "Phone" button.
     *
     * @return the Phone button object.
     */
    public abstract CallButton getPhoneButton();

    /**
     * Obtains the "Decline" button.
     *
     * @return the Decline button object.
     */
    public abstract CallButton getDeclineButton();

    /**
     * Makes sure that this object is always visible. If other UI operation may make it
     * hidden, then opportunistically call this method to make it visible again.
     * @return false if VMail is not enabled for the OA or it cannot be found, otherwise true
     */
    public abstract boolean checkVMailButton();
}
