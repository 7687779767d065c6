/*
 * Offers moderator controls for a call as a drop-down menu. The action registers itself as its own
 * menu creator, and addMenuItems builds the entries each time the menu is filled. Mute-all and
 * unmute-all appear only for a moderator on a call that supports the "muteCall" capability. Lock
 * or unlock appears whenever "lockCall" is supported, and the entry shown matches the call's
 * current lock state. Each item calls the matching Call method directly and logs a
 * TelephonyServiceException at SEVERE instead of passing it on. An action-modify delegate can
 * decide enablement; otherwise enablement needs a call with a local participant and then defers to
 * ActionUtils.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ActionUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 
 *         Call action offering moderator controls for the call (mute/unmute all,
 *         lock/unlock the call).
 *         
 */
public class ToolBarControl  extends MenuEnabledCallAction {

    /**
     * Package-named logger, used for SEVERE failures while building the menu and from the menu
     * items.
     */
    static private final Logger _logger = Logger.getLogger(ToolBarControl.class.getPackage().getName());

    
    /**
     * Unique identifier for the action.
     */
    public static final String ACTION_ID = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarControl"; //$NON-NLS-1$

    public ToolBarControl() {
        // The action is its own menu creator, so its drop-down entries come from addMenuItems.
        this.setMenuCreator( this );
        // The id is set through the superclass setter, so the superclass stores ACTION_ID.
        super.setId(ACTION_ID);                
    }

    @Override
    public int getAccelerator() {
            // Ctrl+M: the SWT.CTRL modifier bit plus the character code of 'M'.
            return SWT.CTRL + (int) 'M';
    }

    @Override
    public boolean isEnabled() {
        // When a delegate is present it decides alone, and none of the checks below run.
        if (getActionModifyDelegate() != null) {
            return getActionModifyDelegate().isEnabled(this);
        }
        
        if (super.isEnabled()) {

            Call call = getCall();

            // A missing call, or a call with no local participant, disables the action.
            if ( call == null )
                return false;
            
            try {
                if (call.getLocalParticipant() == null)
                    return false;

                // The moderator flag comes from the control, not from the call.
                boolean isModerator = getControl().isModerator();

                return ActionUtils.isModeratorControlActionEnabled(call, isModerator, isConference());                
            } 
            catch (TelephonyServiceException e) {
                // If the local participant cannot be read, the action is disabled instead of the
                // exception being passed on.
                return false;
            }
            
        }
        
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
          ImageDescriptor imageDescriptor = null;
         
          // The disabled icon follows isEnabled, so it is also chosen when a delegate reports the
          // action as disabled.
          if ( !isEnabled() )            
              imageDescriptor = ImageUtils.getImageDescriptor("images/Moderator_16x18_d.png"); //$NON-NLS-1$
          else          
              imageDescriptor = ImageUtils.getImageDescriptor("images/Moderator_16x18.png");      //$NON-NLS-1$
         
          // If in high contrast, ensure is good.
          if ( SwtUtils.usingHighContrast()){
              return SwtUtils.getScaledImageDescriptor( imageDescriptor );                
          }
           
        return imageDescriptor;
    }

    @Override
    public String getToolTipText() {
            return Messages.moderator_control;
    }

    @Override
    public String getMenuText() {       
            return Messages.menu_moderator_controls;
    }


    @Override
    public boolean isVisible() {
        // Visible only when ActionUtils allows moderator controls for this call, role and
        // conference state, and the call also supports lock or mute. Without either capability the
        // menu would have nothing to show.
        if ( ActionUtils.isModeratorControlActionVisible( getCall(), getControl().isModerator(), getControl().isConference() ) &&
                this.isAnyOperationAvailable( this.getCall() ) )
            return true;        
        else
            return false;
    }
    
    /**
     * Returns true when the call supports "lockCall" or "muteCall", and false for a null call. For
     * example, a call that supports only "muteCall" returns true.
     */
    private boolean isAnyOperationAvailable( Call call ) {
        if ( call != null ) 
            if ( call.isCapabilitySupported( "lockCall" ) || call.isCapabilitySupported( "muteCall" ) ) //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            else
                return false;
        else
            return false;
    }

    @Override
    public void addMenuItems(Menu parent) {
    	
    	final Call call = getCall();
    	// Without a call or a call id, no items are added and the menu stays empty.
    	if(call==null || call.getId()==null){
    		return;
    	}
        boolean isModerator = false;
        
        try {
            if ( call.getLocalParticipant() == null )
                return;
            
            // Any exception while reading the participant or the moderator flag is logged, and the
            // method returns before any item is created.
            isModerator = getControl().isModerator();
            
        } catch( Exception e ) {
            if ( _logger.isLoggable(Level.SEVERE )){
                _logger.log(Level.SEVERE, e.getMessage(), e );                
            }
        
            return;
        }
        
          if (isModerator && call != null && call.isCapabilitySupported("muteCall")) { //$NON-NLS-1$
                // Each entry is created with SWT.CASCADE style on the parent menu passed in.
                MenuItem menuItem = new MenuItem( parent, SWT.CASCADE );
                menuItem.setText(Messages.menu_mute_all);
                menuItem.addSelectionListener(new SelectionListener() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        try {
                            // Acts on the final local call captured when the menu was built, even
                            // if the action's call changes before the click.
                            call.muteCall();
                        } catch (TelephonyServiceException e1) {
                            if (_logger.isLoggable(Level.SEVERE)) {
                                _logger.log(Level.SEVERE, e1.getMessage(), e1);
                            }
                        }
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e) {
                        
                    }
                    
                });
                
                // Unmute-all is added in a call window, or elsewhere only when the meeting is not
                // lecture style. In a lecture-style meeting outside a call window, only mute-all
                // is shown.
                if ( isControlCallWindow() || !getControl().isLectureStyleMeeting() ) {                
                    menuItem = new MenuItem( parent, SWT.CASCADE );
                    menuItem.setText(Messages.menu_unmute_all);
                    menuItem.addSelectionListener(new SelectionListener() {

                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            try {
                                call.unmuteCall();
                            } catch (TelephonyServiceException e1) {
                                if (_logger.isLoggable(Level.SEVERE)) {
                                    _logger.log(Level.SEVERE, e1.getMessage(), e1);
                                }
                            }
                        }

                        @Override
                        public void widgetDefaultSelected(SelectionEvent e) {
                            
                        }
                        
                    });
                }
          }
          
          // Lock entries depend only on the capability, not on moderator status.
          if (call.isCapabilitySupported("lockCall")) { //$NON-NLS-1$
                // The lock state is read once, when the menu is built: a locked call shows only
                // unlock, and an unlocked call shows only lock.
                if (call.isLocked()) {
                        MenuItem menuItem = new MenuItem( parent, SWT.CASCADE );
                        menuItem.setText(Messages.menu_unlock_call);
                        menuItem.addSelectionListener(new SelectionListener() {

                            @Override
                            public void widgetSelected(SelectionEvent e) {
                                try {
                                    call.unlockCall();
                                } 
                                catch (TelephonyServiceException e1) {
                                    if (_logger.isLoggable(Level.SEVERE)) {
                                        _logger.log(Level.SEVERE, e1.getMessage(), e1);
                                    }
                                }
                            }

                            @Override
                            public void widgetDefaultSelected(SelectionEvent e) {
                                
                            }
                            
                        });
                }
                else {
                    MenuItem menuItem = new MenuItem( parent, SWT.CASCADE );
                    menuItem.setText(Messages.menu_lock_call);
                    menuItem.addSelectionListener(new SelectionListener() {

                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            try {
                                // A failed lock is logged at SEVERE and the menu click otherwise
                                // has no effect.
                                call.lockCall();
                            } 
                            catch (TelephonyServiceException e1) {
                                if (_logger.isLoggable(Level.SEVERE)) {
                                    _logger.log(Level.SEVERE, e1.getMessage(), e1);
                                }
                            }
                        }

                        @Override
                        public void widgetDefaultSelected(SelectionEvent e) {
                            
                        }
                        
                    });
                }
        }
          
    }
}
