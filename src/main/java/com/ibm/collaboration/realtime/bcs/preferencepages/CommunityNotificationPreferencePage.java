/*
 * Shows a page of checkboxes for community broadcast and chat room notification settings and keeps
 * them in step with boolean keys in the plug-in preference store. createContents builds the
 * widgets as one top-to-bottom chain of form attachments, then calls preparePage to tick each box
 * from the store. performOk writes every box back and saves the plug-in preferences.
 * performDefaults only resets the boxes to the defaults that
 * CommunityNotificationPreferencesInitializer registers. One checkbox stands for both the
 * moderated publish and moderated subscribe keys: they are read with OR, and performOk writes the
 * same value to both.
 */
package com.ibm.collaboration.realtime.bcs.preferencepages;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.strings.Messages;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

/**
 * The preference page for community notifications
 */
public class CommunityNotificationPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage
{
    /**
     * Keys of the boolean settings this page edits. CommunityNotificationPreferencesInitializer
     * uses the same constants to register defaults, so changing a value changes the stored key for
     * both.
     */
    public static final String NOTIFY_OPEN_PREF_KEY = "notifyNewOpenCommunities";
    public static final String NOTIFY_MODERATED_PUBLISH_PREF_KEY = "notifyNewModeratedPublishCommunities";
    public static final String NOTIFY_MODERATED_SUBSCRIBE_PREF_KEY = "notifyNewModeratedSubscribeCommunities";
    public static final String NOTIFY_PRIVATE_PREF_KEY = "notifyNewPrivateCommunities";
    public static final String BLOCK_ON_DO_NOT_DISTURB = "blockBroadcastOnDoNotDisturb";
    public static final String BLOCK_ON_IN_MEETING = "blockBroadcastOnInMeeting";
    
    /**
     * Chat room keys; performOk writes these directly from each checkbox's getSelection().
     */
    public static final String NOTIFY_CHATROOM_ADDMEMBER = "notifyChatRoomAddMember";
    public static final String BLOCK_CHATROOM_ON_DO_NOT_DISTURB = "blockChatRoomNotifyOnDoNotDisturb";
    public static final String BLOCK_CHATROOM_ON_IN_MEETING = "blockChatRoomNotifyOnInMeeting";
    
    /**
     * Package-private, unlike the other buttons; moderatedPublishTypeButton is the single box for
     * both moderated keys.
     */
    Button  moderatedPublishTypeButton,
            moderatedSubscribeTypeButton,
            privateTypeButton,
            openTypeButton;
 
    /**
     * Broadcast blocking checkboxes, mapped to BLOCK_ON_DO_NOT_DISTURB and BLOCK_ON_IN_MEETING.
     */
    private Button blockOnDnd;
    private Button blockOnInMeeting;
    
    /**
     * Chat room checkboxes for NOTIFY_CHATROOM_ADDMEMBER and the two chat room blocking keys.
     */
    private Button alertChatRoomMember;
    private Button blockChatRoomOnDnd;
    private Button blockChatRoomOnInMeeting;
    
    /**
     * Every widget is a direct child of one FormLayout container. Each row's top is attached to
     * the row above, so inserting or removing a row means reattaching the next row's top. Headings
     * sit at x 0 and checkboxes are indented 10 px.
     */
    @Override
    protected Control createContents(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        
        FormLayout mainLayout = new FormLayout();
        mainLayout.marginHeight = 0;
        mainLayout.marginWidth = 0;
        container.setLayout(mainLayout);
        // Forces children, such as the read-only Text headings, to use the container's background.
        container.setBackgroundMode(SWT.INHERIT_FORCE);
        
        // Read-only Text used as a section heading; its background matches the container so it
        // looks like a label.
        Text prefBroadcastText = new Text(container, SWT.READ_ONLY);
        prefBroadcastText.setBackground(container.getBackground());
        
        // Horizontal separator stretched from 0% to 100% of the width under the heading.
        Label broadcastSep = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
        
        prefBroadcastText.setText(Messages.prefBroadcastGroup);
        FormLayout parentFormLayout = new FormLayout();
        parentFormLayout.marginHeight = 10;
        parentFormLayout.marginWidth = 10;
        
        FormData formData = new FormData();
        formData.top = new FormAttachment(0,8);
        formData.left = new FormAttachment(0,0);
        prefBroadcastText.setLayoutData(formData);
        
        FormData formData1 = new FormData();
        formData1.left = new FormAttachment(0, 0);
        formData1.top = new FormAttachment(prefBroadcastText, 10);
        formData1.right = new FormAttachment(100, 0);
        broadcastSep.setLayoutData(formData1);
        
        Text notifyMeText = new Text(container, SWT.READ_ONLY);
        notifyMeText.setText(Messages.prefsNotifyMeOf);
        notifyMeText.setBackground(container.getBackground());
        
        FormData formData2 = new FormData();
        formData2.left = new FormAttachment(0, 0);
        formData2.top = new FormAttachment(broadcastSep, 8);
        notifyMeText.setLayoutData(formData2);
        
        // SWT.CHECK makes these independent checkboxes, so any mix of community types can be
        // chosen.
        openTypeButton = new Button(container, SWT.CHECK | SWT.FLAT);
        openTypeButton.setText(Messages.openCommunities);
        FormData textFormData =  new FormData();
        textFormData.top = new FormAttachment(notifyMeText, 10);
        textFormData.left = new FormAttachment(0, 10);
        openTypeButton.setLayoutData(textFormData);
        
        privateTypeButton = new Button(container, SWT.CHECK | SWT.FLAT);
        privateTypeButton.setText(Messages.privateCommunities);
        FormData privateTypeData =  new FormData();
        privateTypeData.top = new FormAttachment(openTypeButton, 10);
        privateTypeData.left = new FormAttachment(0, 10);
        privateTypeButton.setLayoutData(privateTypeData);
        
        // This one box covers both moderated publish and moderated subscribe notifications.
        moderatedPublishTypeButton = new Button(container, SWT.CHECK | SWT.FLAT);
        moderatedPublishTypeButton.setText(Messages.modCommunities);
        FormData modPublishData =  new FormData();
        modPublishData.top = new FormAttachment(privateTypeButton, 10);
        modPublishData.left = new FormAttachment(0, 10);
        moderatedPublishTypeButton.setLayoutData(modPublishData);
        
        
        Text incomingBroadcastText = new Text(container, SWT.READ_ONLY);
        incomingBroadcastText.setText(Messages.incoming_broadcast);
        incomingBroadcastText.setBackground(container.getBackground());
        FormData incomingText = new FormData();
        incomingText.top = new FormAttachment(moderatedPublishTypeButton, 10);
        incomingText.left = new FormAttachment(0,0);
        incomingBroadcastText.setLayoutData(incomingText);

        
        blockOnDnd = new Button(container, SWT.CHECK | SWT.FLAT);
        blockOnDnd.setText(Messages.block_broadcast_dnd);
        
        FormData blockOnDndFormData = new FormData();
        blockOnDndFormData.top = new FormAttachment(incomingBroadcastText, 10);
        blockOnDndFormData.left = new FormAttachment(0,10);
        
        blockOnDnd.setLayoutData(blockOnDndFormData);
        
        blockOnInMeeting = new Button(container, SWT.CHECK | SWT.FLAT);
        blockOnInMeeting.setText(Messages.block_broadcast_in_meeting);
        
        FormData blockOnInMeetingFormData = new FormData();
        blockOnInMeetingFormData.top = new FormAttachment(blockOnDnd, 10);
        blockOnInMeetingFormData.left = new FormAttachment(0,10);
        
        blockOnInMeeting.setLayoutData(blockOnInMeetingFormData);
        
        Text chatRoomText = new Text(container, SWT.READ_ONLY);
        chatRoomText.setText(Messages.prefChatRoomNotifications);
        chatRoomText.setBackground(container.getBackground());
        
        FormLayout parentFormLayout2 = new FormLayout();
        parentFormLayout2.marginHeight = 10;
        parentFormLayout2.marginWidth = 10;
        
        FormData chatRoomTextFormData = new FormData();
        // The chat room section starts 15 px below the last broadcast box, 5 px more than the
        // usual row gap.
        chatRoomTextFormData.top = new FormAttachment(blockOnInMeeting,15);
        chatRoomTextFormData.left = new FormAttachment(0,0);
        chatRoomText.setLayoutData(chatRoomTextFormData);
        
        Label chatRoomSep = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
        
        FormData chatRoomSepFormData = new FormData();
        chatRoomSepFormData.left = new FormAttachment(0, 0);
        chatRoomSepFormData.top = new FormAttachment(chatRoomText, 10);
        chatRoomSepFormData.right = new FormAttachment(100, 0);

        chatRoomSep.setLayoutData(chatRoomSepFormData);
        
        alertChatRoomMember = new Button(container, SWT.CHECK | SWT.FLAT);
        alertChatRoomMember.setText(Messages.prefAlertMember);
        
        FormData alertMemberFormData = new FormData();
        alertMemberFormData.top = new FormAttachment(chatRoomSep, 8);
        alertMemberFormData.left = new FormAttachment(0,10);
        
        alertChatRoomMember.setLayoutData(alertMemberFormData);
        
        Text blockStatusText = new Text(container, SWT.READ_ONLY);
        
        blockStatusText.setText(Messages.prefBlockChatRoomStatus);
        blockStatusText.setBackground(container.getBackground());
        
        FormData blockStatusTextFormData = new FormData();
        blockStatusTextFormData.top = new FormAttachment(alertChatRoomMember, 10);
        blockStatusTextFormData.left = new FormAttachment(0,0);
        
        blockStatusText.setLayoutData(blockStatusTextFormData);
        
        blockChatRoomOnDnd = new Button(container, SWT.CHECK | SWT.FLAT);
        blockChatRoomOnDnd.setText(Messages.block_chatroom_dnd);
        
        FormData blockChatRoomFormData = new FormData();
        blockChatRoomFormData.top = new FormAttachment(blockStatusText, 10);
        blockChatRoomFormData.left = new FormAttachment(0,10);
        blockChatRoomOnDnd.setLayoutData(blockChatRoomFormData);
        
        
        blockChatRoomOnInMeeting = new Button(container, SWT.CHECK | SWT.FLAT);
        blockChatRoomOnInMeeting.setText(Messages.block_chatroom_in_meeting);
        
        FormData blockChatRoomMeetingFormData = new FormData();
        blockChatRoomMeetingFormData.top = new FormAttachment(blockChatRoomOnDnd, 10);
        blockChatRoomMeetingFormData.left = new FormAttachment(0,10);
        blockChatRoomOnInMeeting.setLayoutData(blockChatRoomMeetingFormData);
        
        // Label text in front of the style link; the link is attached 1 px to its right on the
        // same row.
        Text aether = new Text(container, SWT.READ_ONLY);
        aether.setBackground(container.getBackground());
        
        FormData aetherFormData = new FormData();
        aetherFormData.top = new FormAttachment(blockChatRoomOnInMeeting, 10);
        aetherFormData.left = new FormAttachment(0,0);
        aether.setLayoutData(aetherFormData);
        aether.setText(Messages.prefNotifyStyleLabel);
        
        // Wrapping the text in an anchor tag makes the whole text the clickable part of the Link.
        Link styleLink = new Link(container, SWT.NONE);
    
        FormData linkData = new FormData();
        linkData.top = new FormAttachment(blockChatRoomOnInMeeting, 10);
        linkData.left = new FormAttachment(aether, 1);
        styleLink.setLayoutData(linkData);
        styleLink.setText("<a>" + Messages.prefNotifyStyle + "</a>");
        
        // Clicking the link asks the dialog to show the notification style page. asyncExec runs
        // the switch later on the UI thread, after this selection event has returned.
        styleLink.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                Display.getDefault().asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This local shadows the outer composite named container; here it is the
                        // dialog holding the page. The switch only happens in a
                        // FilteredPreferenceDialog, and any other container makes the click do
                        // nothing.
                        IPreferencePageContainer container = getContainer();
                        
                        if(container instanceof FilteredPreferenceDialog)
                        {
                            ((FilteredPreferenceDialog)container).setCurrentPageId("com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences");
                        }
                    }
                });
            }
        });

        
        // Must run after every checkbox exists, because preparePage calls setSelection on each of
        // them.
        preparePage();
        return container;
    }


    /**
     * prepare the notification buttons based on the current preferences
     */
    private void preparePage()
    {
        // Each checkbox is ticked exactly when its key reads true in the store; every key is read
        // on each call.
        IPreferenceStore prefs = BroadcastSuitePlugIn.getDefault().getPreferenceStore();
        
        // The moderated box is ticked when either moderated key is true; with publish false and
        // subscribe true it still shows ticked.
        if (prefs.getBoolean(NOTIFY_MODERATED_PUBLISH_PREF_KEY) || prefs.getBoolean(NOTIFY_MODERATED_SUBSCRIBE_PREF_KEY))
        {
            moderatedPublishTypeButton.setSelection(true);
        }
        else
        {
            moderatedPublishTypeButton.setSelection(false);
        }
        if (prefs.getBoolean(NOTIFY_PRIVATE_PREF_KEY))
        {
            privateTypeButton.setSelection(true);
        }
        else
        {
            privateTypeButton.setSelection(false);
        }
        if (prefs.getBoolean(NOTIFY_OPEN_PREF_KEY))
        {
            openTypeButton.setSelection(true);
        }
        else
        {
            openTypeButton.setSelection(false);
        }
        if(prefs.getBoolean(BLOCK_ON_DO_NOT_DISTURB))
        {
            blockOnDnd.setSelection(true);
        }
        else
        {
            blockOnDnd.setSelection(false);
        }
        
        if(prefs.getBoolean(BLOCK_ON_IN_MEETING))
        {
            blockOnInMeeting.setSelection(true);
        }
        else
        {
            blockOnInMeeting.setSelection(false);
        }
        
        if(prefs.getBoolean(NOTIFY_CHATROOM_ADDMEMBER))
        {
            alertChatRoomMember.setSelection(true);
        }
        else
        {
            alertChatRoomMember.setSelection(false);
        }
        
        if(prefs.getBoolean(BLOCK_CHATROOM_ON_DO_NOT_DISTURB))
        {
            blockChatRoomOnDnd.setSelection(true);
        }
        else
        {
            blockChatRoomOnDnd.setSelection(false);
        }
        
        if(prefs.getBoolean(BLOCK_CHATROOM_ON_IN_MEETING))
        {
            blockChatRoomOnInMeeting.setSelection(true);
        }
        else
        {
            blockChatRoomOnInMeeting.setSelection(false);
        }
    }


    /**
     * Perform OK has been pressed. Update preferences.
     */
    @Override
    public boolean performOk()
    {
        // Every key is written on each OK from the current checkbox state, whether it changed or
        // not.
        IPreferenceStore prefs = BroadcastSuitePlugIn.getDefault().getPreferenceStore();
        
        if (openTypeButton.getSelection())
        {
            prefs.setValue(NOTIFY_OPEN_PREF_KEY, true);
        }
        else
        {
            prefs.setValue(NOTIFY_OPEN_PREF_KEY, false);
        }
        // Both moderated keys get the box's value. In the example above (publish false, subscribe
        // true), leaving the box ticked makes both keys true after OK.
        if (moderatedPublishTypeButton.getSelection())
        {
            prefs.setValue(NOTIFY_MODERATED_PUBLISH_PREF_KEY, true);
            prefs.setValue(NOTIFY_MODERATED_SUBSCRIBE_PREF_KEY, true);

        }
        else
        {
            prefs.setValue(NOTIFY_MODERATED_PUBLISH_PREF_KEY, false);
            prefs.setValue(NOTIFY_MODERATED_SUBSCRIBE_PREF_KEY, false);
        }
        if (privateTypeButton.getSelection())
        {
            prefs.setValue(NOTIFY_PRIVATE_PREF_KEY, true);
        }
        else
        {
            prefs.setValue(NOTIFY_PRIVATE_PREF_KEY, false);
        }
        
        if(blockOnDnd.getSelection())
        {
            prefs.setValue(BLOCK_ON_DO_NOT_DISTURB, true);
        }
        else
        {
            prefs.setValue(BLOCK_ON_DO_NOT_DISTURB, false);
        }
        
        if(blockOnInMeeting.getSelection())
        {
            prefs.setValue(BLOCK_ON_IN_MEETING, true);
        }
        else
        {
            prefs.setValue(BLOCK_ON_IN_MEETING, false);
        }
        
        // Same mapping as the if/else blocks above, written directly with each selection value.
        prefs.setValue(NOTIFY_CHATROOM_ADDMEMBER, alertChatRoomMember.getSelection());
        prefs.setValue(BLOCK_CHATROOM_ON_DO_NOT_DISTURB, blockChatRoomOnDnd.getSelection());
        prefs.setValue(BLOCK_CHATROOM_ON_IN_MEETING, blockChatRoomOnInMeeting.getSelection());
        
        // Persists the plug-in preferences after the store has been updated.
        BroadcastSuitePlugIn.getDefault().savePluginPreferences();
        
        return super.performOk();
    }
    
    /**
     * Required by IWorkbenchPreferencePage; nothing is set up here.
     */
    public void init(IWorkbench workbench)
    {
       //Do nothing
    }
    
    public static void setDefaultPreferenceValues()
    {
    }


    /**
     * Resets only the checkboxes, and nothing is stored until performOk. The defaults come from
     * the plug-in's Preferences object, the same one the initializer calls setDefault on.
     */
    @Override
    protected void performDefaults()
    {
        super.performDefaults();
        
        Preferences preferences = BroadcastSuitePlugIn.getDefault().getPluginPreferences();
        
        alertChatRoomMember.setSelection(preferences.getDefaultBoolean(NOTIFY_CHATROOM_ADDMEMBER));
        blockChatRoomOnDnd.setSelection(preferences.getDefaultBoolean(BLOCK_CHATROOM_ON_DO_NOT_DISTURB));
        blockChatRoomOnInMeeting.setSelection(preferences.getDefaultBoolean(BLOCK_CHATROOM_ON_IN_MEETING));
        blockOnDnd.setSelection(preferences.getDefaultBoolean(BLOCK_ON_DO_NOT_DISTURB));
        blockOnInMeeting.setSelection(preferences.getDefaultBoolean(BLOCK_ON_IN_MEETING));
        openTypeButton.setSelection(preferences.getDefaultBoolean(NOTIFY_OPEN_PREF_KEY));
        privateTypeButton.setSelection(preferences.getDefaultBoolean(NOTIFY_PRIVATE_PREF_KEY));
        // The shared moderated box takes only the publish default; the initializer sets both
        // moderated keys to false.
        moderatedPublishTypeButton.setSelection(preferences.getDefaultBoolean(NOTIFY_MODERATED_PUBLISH_PREF_KEY));
        // this button is never created on the page
        if (moderatedSubscribeTypeButton != null)
        {
            moderatedSubscribeTypeButton.setSelection(preferences.getDefaultBoolean(NOTIFY_MODERATED_SUBSCRIBE_PREF_KEY));
        }
    }
}
