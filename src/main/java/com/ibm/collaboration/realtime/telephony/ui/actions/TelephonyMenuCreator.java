/*
 * Builds the drop-down menu of call options for a selection of persons and rebuilds its items each
 * time the menu opens. Each getMenu overload that takes persons disposes this creator's previous
 * menu, creates a new one, and has initMenu attach a show listener. On every show, that listener
 * disposes the old items and calls populateMenu. populateMenu adds a call item, a
 * call-with-computer item, a call-number item, an invite item and any contributed extra items, in
 * that order, each shown or enabled according to permissions and the captured persons. The dial
 * pad reference is static, so it is shared by every creator and is replaced whenever a call-number
 * item is chosen.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.DialPad;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuActionRunnable;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.themes.ITheme;

public class TelephonyMenuCreator implements IMenuCreator {

    /**
     * The one menu this creator owns. getMenu disposes it before creating a replacement. dispose()
     * only clears the reference and does not dispose the widget.
     */
    Menu menu = null;
    /**
     * Holds the dial pad opened most recently from any instance. A new selection of the
     * call-number item disposes that pad's shell if it is still open, then opens another pad.
     */
    private static DialPad currentDialpad;
    /**
     * Guards the creation of a dial pad inside the deferred runnables. It is per instance, while
     * the dial pad field it protects is static.
     */
    Object lock = new Object();
    /**
     * Label of the first call item. It starts as Messages.call, and the four-argument getMenu
     * overloads replace it whenever they get non-null text. A replacement stays in effect for
     * every later menu built by this instance.
     */
    private String callActionText = Messages.call;

    @Override
    public void dispose() {
        menu = null;
    }

    /**
     * Null text keeps whatever label was set before; it does not restore the default.
     */
    public Menu getMenu(Control parent, boolean isToolbarAction, final Person[] persons, String callActionText) {
        if (callActionText != null) {
            this.callActionText = callActionText;
        }
        return getMenu(parent, isToolbarAction, persons);
    }

    /**
     * The persons array and the toolbar flag are captured here and reused on every later show of
     * this menu, until getMenu is called again.
     */
    public Menu getMenu(Control parent, boolean isToolbarAction, final Person[] persons) {
        if (menu != null) {
            menu.dispose();
        }
        menu = new Menu(parent);
        initMenu(isToolbarAction, persons);
        return menu;
    }

    /**
     * Same as the Control variant, but the new menu is created under a parent menu.
     */
    public Menu getMenu(Menu parent, boolean isToolbarAction, final Person[] persons, String callActionText) {
        if (callActionText != null) {
            this.callActionText = callActionText;
        }
        return getMenu(parent, isToolbarAction, persons);
    }

    public Menu getMenu(Menu parent, boolean isToolbarAction, final Person[] persons) {
        if (menu != null) {
            menu.dispose();
        }
        menu = new Menu(parent);
        initMenu(isToolbarAction, persons);
        return menu;
    }

    /**
     * Items are not built here. They are built when the menu is shown, so each check reads
     * permissions and provider state at the moment the menu opens.
     */
    private void initMenu(final boolean isToolbarAction, final Person[] persons) {
        menu.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent e) {
                MenuItem[] children = menu.getItems();
                for (int i = 0; children != null && i < children.length; i++) {
                    // Clearing the old items first keeps repeated shows from stacking duplicate
                    // entries.
                    children[i].dispose();
                }
                populateMenu(menu, isToolbarAction, persons);
            }
        });
    }

    /**
     * Menu is created from scratch each time it is shown.
     * 
     * @param menu
     * @param isToolbarAction
     * @param persons
     */
    private void populateMenu(final Menu menu, final boolean isToolbarAction, final Person[] persons) {
        // Run audio call
        createCallMenuItem(menu, isToolbarAction, persons);

        // Run audio call with this computer
        createCallComputerMenuItem(menu, isToolbarAction, persons);
        
        // Call Phone Number
        createCallNumberMenuItem(menu);

        // Invite Someone to Call
        createCallInviteMenuItem(menu, persons);

        // Extra action items
        createExtraMenuItems(menu, persons);
    }

    /**
     * Calls all the extra contributors and establishes them in the super
     * menu/action that was passed in.
     * @param menu
     * @param persons
     */
    private void createExtraMenuItems(Menu menu, final Person[] persons) {
        // Contributions are read from the plugin under this menu id. A null or empty result adds
        // nothing, not even the separator.
        final CallMenuAction[] actions = TelephonyUIPlugin.getDefault().getCallMenuActions("com.ibm.collaboration.realtime.telephony.menu");
        if (actions == null || actions.length == 0) {
        	return;
        }
        
        new MenuItem(menu, SWT.SEPARATOR);
        for (int i=0; i<actions.length; i++) {
				// A final local gives each listener its own action; the loop index cannot be
				// captured.
				final CallMenuAction action = actions[i];
        		MenuItem mi = new MenuItem(menu, SWT.CASCADE);
        		mi.setText(action.getLabel());
        		mi.addSelectionListener(new SelectionAdapter() {
        			@Override
        			public void widgetSelected(SelectionEvent e) {
        				CallMenuActionRunnable runnable = action.getRunnable();
        				// Each contributed runnable gets a fresh selection wrapping the persons
        				// captured at getMenu time, and then runs.
        				runnable.setSelection(new StructuredSelection(persons));
        				runnable.run();
        			}
        		});
        }
    }

    /**
     * Video cannot be initiated if:
     * 1. The feature is not enabled
     * 2. The OS is Mac Tiger.
     * 
     * @param menu
     * @param isToolbarAction
     * @param persons
     */
    private void createVideoCallMenuItem(Menu menu, final boolean isToolbarAction, final Person[] persons) {
        // The item is left out entirely, rather than disabled, when video chat is not allowed or
        // the Mac Tiger check holds.
        if (!CommunityAdapter.isAllowVideoChat() || TelephonyCoreUtil.isMacTiger()) {
            return;
        }
        
        MenuItem mi = new MenuItem(menu, SWT.CASCADE);
        mi.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.start_video_with_sel_contact);
        mi.setImage(ImageUtils.getImage("images/video_14x14.png")); //$NON-NLS-1$
        mi.setEnabled(TelephonyUtil.isValidCallSelection(persons, "video")); //$NON-NLS-1$
        mi.addSelectionListener(new SelectionAdapter() {
        	/**
        	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
        	 */
        	@Override
        	public void widgetSelected(SelectionEvent event) {
        		TelephonyUtil.startVideoCall(persons);
        	}
        });
    }

    /**
     * "Call with Computer" is displayed when the call computer action
     * is shown and voice chat is allowed.
     * 
     * @param menu
     * @param isToolbarAction
     * @param persons
     */
    private void createCallComputerMenuItem(Menu menu, final boolean isToolbarAction, final Person[] persons) {
        // Both conditions must hold. Otherwise neither the item nor its trailing separator is
        // added.
        if (TelephonyUtil.isShowCallComputerAction() && CommunityAdapter.isAllowVoiceChat()) {
            MenuItem mi = new MenuItem(menu, SWT.CASCADE);
            mi.setText(Messages.call_computer);
            mi.setEnabled(TelephonyUtil.isValidCallSelection(persons, "voice")); //$NON-NLS-1$
            
            // if video call is to be initiated, disable the audio menu item of the drop down
            if( TelephonyUIPlugin.isHideAudioCallOptionDueToVideoCallOverride( persons ) &&
            			TelephonyUtil.isValidCallSelection(persons, "video")){ //$NON-NLS-1$
            	// A selection that is valid for voice is still disabled when the video-override
            	// check passes and the same persons are valid for video. For example, with both
            	// checks true, the item is shown greyed out.
            	mi.setEnabled( false );
            }
            mi.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    TelephonyUtil.startSTAudio(persons);
                }
            });

            new MenuItem(menu, SWT.SEPARATOR);
        }
    }

    /**
     * This item is always added; only its enablement changes.
     */
    private void createCallInviteMenuItem(Menu menu, final Person[] persons) {
        MenuItem mi = new MenuItem(menu, SWT.CASCADE);
        mi.setText(Messages.invite_to_call);
        Image callInviteImage = null;
        ImageDescriptor oneUiCallInvitationDescriptor = null;
        ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
        // The themed icon lookup runs only when the current theme id matches, ignoring case. A
        // malformed URL prints a stack trace and leaves the image null.
        if (theme != null && "com.ibm.oneui.theme".equalsIgnoreCase(theme.getId())) { //$NON-NLS-1$
            String callInvitationIconURL = theme.getString("com.ibm.collaboration.realtime.telephony.ui.CreateCallInvitationIcon"); //$NON-NLS-1$
            if (callInvitationIconURL != null) {
                try {
                    oneUiCallInvitationDescriptor = ImageDescriptor.createFromURL(new URL(callInvitationIconURL));
                    callInviteImage = oneUiCallInvitationDescriptor.createImage();
                } catch (MalformedURLException urle) {
                    urle.printStackTrace();
                }
            }
        }
        boolean enabled = false;
        // With a selection, enablement follows the audio-validity check. With a null or empty
        // array, the item is enabled only if the IM service is up and voice chat or telephony is
        // allowed. For example, no persons, IM up, voice off and telephony on gives enabled.
        if (persons != null && persons.length > 0) {
            enabled = TelephonyUtil.isValidAudioCallSelection(persons);
        } else {
            enabled = CommunityAdapter.isImServiceAvailable()
                    && (CommunityAdapter.isAllowVoiceChat() || CommunityAdapter.isAllowTelephony());
        }
        mi.setEnabled(enabled);
        mi.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                TelephonyUtil.openTelephonyInviteDialog(persons, false);
            }
        });
    }

    private void createCallNumberMenuItem(Menu menu) {
        // When telephony is not allowed, the item is left out rather than disabled.
        if (!CommunityAdapter.isAllowTelephony()) {
            return;
        }
        
        // The preferred endpoint's provider decides enablement. It starts as true, so the item is
        // enabled unless one of the branches below turns it off.
        String providerId = ServiceProviderUtil.getAudioServiceProviderId(EndpointManager.getPreferredEndpoint());
        boolean enabled = true;
        if (ServiceProviderUtil.isInternalConferencingProvider(providerId)) {
            // For the internal conferencing provider, only the SutLite flag counts.
            enabled = TelephonyCoreUtil.isSutLiteEnabled();
        } else {
            ServiceProvider sp = ServiceProviderUtil.getServiceProvider(providerId, null);
            if (sp == null) { // no provider found
                // With no provider found, the item stays enabled unless FPCC is enabled.
                if (TelephonyCoreUtil.isFPCCEnabled()) { // with FPCC enabled, dialing needs a provider
                    enabled = false;
                }
            } else {
                enabled = sp.isTelephonyAvailable();
            }
        }
        
        MenuItem dialItem = new MenuItem(menu, SWT.CASCADE);
        dialItem.setText(Messages.callPhoneNumber);
        Image dialpadImage = null;
        ImageDescriptor oneUiDialpadDescriptor = null;
        ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
        if (theme != null && "com.ibm.oneui.theme".equalsIgnoreCase(theme.getId())) { //$NON-NLS-1$
            String dialpadIconURL = theme.getString("com.ibm.collaboration.realtime.telephony.ui.DialpadIcon"); //$NON-NLS-1$
            if (dialpadIconURL != null) {
                try {
                    oneUiDialpadDescriptor = ImageDescriptor.createFromURL(new URL(dialpadIconURL));
                    dialpadImage = oneUiDialpadDescriptor.createImage();
                } catch (MalformedURLException urle) {
                    urle.printStackTrace();
                }
            }
        }
        dialItem.setEnabled(enabled);
        dialItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // The cursor is read at click time, before the deferred runnable runs, so the pad
                // opens where the user clicked.
                final Point cursor = Display.getDefault().getCursorLocation();
                // If a previous pad's shell is still open, it is disposed first. Both branches
                // then create a new pad asynchronously and toggle it at the saved cursor point.
                if (currentDialpad != null && currentDialpad.getShell() != null && !currentDialpad.getShell().isDisposed()) {
                    currentDialpad.getShell().dispose();
                    // The deferred creation runs after the menu selection event has finished on
                    // the DisplayLoop display.
                    DisplayLoop.getDisplay().asyncExec(new Runnable() {

                        public void run() {
                            synchronized(lock) {
                                // The new pad is parented to whichever shell is active when the
                                // runnable runs, not when the item was clicked.
                                currentDialpad = new DialPad(Display.getDefault().getActiveShell());
                                currentDialpad.layout();
                                currentDialpad.toggle(cursor.x, cursor.y);
                            }
                        }
                    });
                } else {
                    DisplayLoop.getDisplay().asyncExec(new Runnable() {

                        public void run() {
                            synchronized(lock) {
                                currentDialpad = new DialPad(Display.getDefault().getActiveShell());
                                currentDialpad.layout();
                                currentDialpad.toggle(cursor.x, cursor.y);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * @param menu
     * @param isToolbarAction
     * @param persons
     */
    private void createCallMenuItem(final Menu menu, final boolean isToolbarAction, final Person[] persons) {
        // The first call item and its separator are left out when the call action is not to be
        // shown.
        if (!TelephonyUtil.isShowCallAction()) {
            return;
        }
        MenuItem mi = new MenuItem(menu, SWT.CASCADE);
        // This uses the label possibly replaced through the four-argument getMenu overloads.
        mi.setText(this.callActionText);

        mi.setEnabled(TelephonyUtil.isValidAudioCallSelection(persons));
        mi.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	// do the call
                TelephonyUtil.startAudioCall(persons);
            }
        });
        
        new MenuItem(menu, SWT.SEPARATOR);
    }

    /**
     * The single-argument IMenuCreator entry points return null; only the overloads that take
     * persons build a menu.
     */
    @Override
    public Menu getMenu(Control parent) {
        return null;
    }

    @Override
    public Menu getMenu(Menu parent) {
        return null;
    }
}
