/*
 * Opens the superclass invite dialog to add participants to the call. Enablement and visibility
 * both come from ActionUtils, which is given the call, the local participant, the conference flag,
 * the number of connected participants and the maximum participant count. Visibility also requires
 * an active call and a local user who is not paused. The icon follows enablement.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * 
 *         Call action to invite other participants to the call.
 */
public class ToolBarInviteOthers extends CallAction {

    public ToolBarInviteOthers() {
        // Intentionally left blank.
    }

    @Override
    public int getAccelerator() {
        // Ctrl+I: the SWT.CTRL modifier bit plus the character code of 'I'.
        return SWT.CTRL + (int) 'I';
    }

    @Override
    public void run() {
        super.openInviteDialog();
    }

    @Override
    public String getToolTipText() {
        return Messages.invite_others;
    }

    @Override
    public String getMenuText() {
            return Messages.menu_invite_others;
    }

    @Override
    public boolean isEnabled() {
        // The superclass can veto the action before ActionUtils is consulted.
        if (!super.isEnabled()) {
            return false;
        }

        // Passes the current connected-participant count alongside the maximum, so the answer can
        // change as people join or leave.
        return ActionUtils.isInviteOthersEnabled( getCall(), getLocalParticipant(), isConference(), getConnectedParticipants().length, getMaxNumberParticipants() );
    }

    @Override
    public boolean isVisible() {

        // A paused local user, or a missing or inactive call, hides the action before ActionUtils
        // is asked.
        if( !this.isLocalUserPaused() && this.getCall() != null && this.getCall().isActive() ) {
            return ActionUtils.isInviteOthersVisible( getCall(), getLocalParticipant(), 
                                                      isConference(), getConnectedParticipants().length, getMaxNumberParticipants() );
        }
        else {
            return false;
        }
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        // getImagePath calls isEnabled, so the icon reflects enablement at the time it is
        // requested.
        ImageDescriptor imageDescriptor = ImageUtils.getImageDescriptor( getImagePath() );
        
        // If in high contrast, ensure is good.
        if ( SwtUtils.usingHighContrast()){
            return SwtUtils.getScaledImageDescriptor( imageDescriptor );                
        }
         
        return imageDescriptor;
    }

    @Override
    public String getImagePath() {
        if (this.isEnabled()) {
            return "images/invite_others.png"; //$NON-NLS-1$
        }
        else {
            return "images/invite_others_Dis.png"; //$NON-NLS-1$
        }
    }

}
