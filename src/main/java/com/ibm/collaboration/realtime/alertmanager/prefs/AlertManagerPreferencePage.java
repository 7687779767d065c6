/*
 * Builds a preference page for how alert windows look and behave, fills it from an
 * AlertSettingsData given beforehand, and turns the widgets back into a fresh settings object for
 * previewing or for applying to every alert. createContents lays out a corner and size picker on
 * the left and a scrolling behavior column on the right, then loads the stored values into them.
 * The window type combo drives setComponentVisible, which shows either the standard window options
 * or the auto-close and animation options and collapses the hidden ones. Each layout change
 * re-registers the widget-to-preference pairs with the managed preference store, so locked
 * preferences stay non-editable.
 */
package com.ibm.collaboration.realtime.alertmanager.prefs;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.ICTAlertManagerCornerPicker;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.alert.AlertFactory;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rcp.realtime.alerts.AlertWindow;
import com.ibm.rcp.realtime.alerts.ui.AlertWindowFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Alert Manager Preference Page class
 */
public class AlertManagerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{    
    /**
     * Radio buttons for the transition effect; getTransition reads them with fade checked first,
     * then slide, then "none".
     */
    private Button slideEffect;
    private Button fadeEffect;
    private Button nullEffect;
    private Button sysTrayIcon;
    
    /**
     * These fields are package-visible; the listeners in createContents and setComponentVisible
     * read them.
     */
    Button closeAlerts;
    Button flashTaskbar;
    Button bringWindowToFront;
    private Button showSampleAlert;
    private Button applyToAll;
    /**
     * Item 0 stands for the "standard" window type and item 1 for "lessObtrusive", both when
     * loading and in getAlertSettings.
     */
    Combo windowType;
    private Label alertAnimation;
    ICTAlertManagerCornerPicker cornerPicker;
    Text alertDelay;
    /**
     * Must be set through setAlertSettingsData before createContents runs, because createContents
     * reads it without a null check. getAlertSettings clones it and never changes it.
     */
    private AlertSettingsData alertSettingsData;
    
    /**
     * When this is null the description label is left without text.
     */
    private String scope = null;
    
    /**
     * Read once when the class loads, so the tighter high-contrast spacing (5 instead of 13 or 15
     * pixels) does not follow a contrast change made while the program runs.
     */
    private static boolean isHC = SwtUtils.usingHighContrast();
    /**
     * May be null; the apply-to-all handler then skips resetting per-item overrides.
     */
    private final NotifyWindowPreference parentPref;

    public AlertManagerPreferencePage(NotifyWindowPreference parent)
    {
        parentPref = parent;
    }
    
    @Override
    protected Control createContents(Composite parent)
    {    	
        //Create the root composite for the preference page
        FormData labelLayoutData = new FormData();
        FormLayout layout = new FormLayout();
        // This chained assignment sets both margins to 5.
        layout.marginWidth =
        layout.marginHeight = 5;
    	Composite body = new Composite(parent, SWT.NONE);
        body.setLayout(layout);
        body.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Explanatory text
        Label label = new Label(body, SWT.WRAP);
    	labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(0,0);
        labelLayoutData.left = new FormAttachment(0, 5);
        labelLayoutData.right = new FormAttachment(100, -5);
        GC gc = new GC(body);
        // Gives the wrapping description room for two lines of the body font, whatever the font
        // size.
        labelLayoutData.height = (2 * gc.getFontMetrics().getHeight());
        gc.dispose();
        label.setLayoutData(labelLayoutData);
        
        if(scope!= null)
        {
            label.setText(NLS.bind(Messages.alert_settings_description, scope));
        }
               
        // Style label
        Group styleGroup = new Group(body, SWT.NONE);
        styleGroup.setText(Messages.notification_preferences_tab1_title1);
        styleGroup.setLayout(new FillLayout());
        labelLayoutData = new FormData();
        labelLayoutData.bottom = new FormAttachment(100, -10);
        labelLayoutData.left = new FormAttachment(0, 0);
        // The picker group and the behavior group both hang 10 pixels below the description and
        // stretch down to 10 pixels above the bottom edge.
        labelLayoutData.top = new FormAttachment(label, 10);
        styleGroup.setLayoutData(labelLayoutData);

        cornerPicker = new ICTAlertManagerCornerPicker(null, styleGroup, SWT.NONE);

        Group behaviorGroup = new Group(body, SWT.NONE);
        behaviorGroup.setText(Messages.notification_preferences_tab1_title2);
        behaviorGroup.setLayout(new FormLayout());
        labelLayoutData = new FormData();
        labelLayoutData.bottom = new FormAttachment(100, -10);
        // The behavior group starts 5 pixels right of the picker group and fills the rest of the
        // width.
        labelLayoutData.left = new FormAttachment(styleGroup, 5);
        labelLayoutData.right = new FormAttachment(100, 0);
        labelLayoutData.top = new FormAttachment(label, 10);
        behaviorGroup.setLayoutData(labelLayoutData);
        // The behavior controls sit inside a scrolled page, so they stay reachable when the dialog
        // is too short for them.
        ScrolledPage scrollForm = new ScrolledPage(behaviorGroup);
        Composite scrollBody = scrollForm.getBody();
    	layout = new FormLayout();
    	layout.marginWidth = 0;
    	layout.marginHeight = 0;
    	scrollBody.setLayout(layout);
    	
    	// Invisible placeholder button used for layout
    	Button dummy = new Button(scrollBody, SWT.CHECK);
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(0,10);
        labelLayoutData.left = new FormAttachment(0, 5);
        dummy.setLayoutData(labelLayoutData);
        dummy.setVisible(false);
    	
        // Window Type
        Label _windowType1 = new Label(scrollBody, SWT.NONE);
        _windowType1.setText(Messages.alert_display_window_type);
        windowType = new Combo(scrollBody, SWT.READ_ONLY);                
        windowType.setItems(new String[]{
            Messages.alert_type_popup, 
            Messages.alert_type_alert
            });
        windowType.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
               // Changing the type immediately swaps which option set is shown. It also refreshes
               // the editable registration with the preference store.
               setComponentVisible(windowType.getSelectionIndex()); 
            }
        });
        labelLayoutData = new FormData();
        // Centers the caption vertically on the combo instead of aligning their top edges.
        labelLayoutData.top = new FormAttachment(windowType, 0, SWT.CENTER);
        labelLayoutData.left = new FormAttachment(0, 5);
        _windowType1.setLayoutData(labelLayoutData);
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(0,10);
        labelLayoutData.left = new FormAttachment(_windowType1, 10);
        windowType.setLayoutData(labelLayoutData);
        
        // delay
        Composite delayGroup = new Composite(scrollBody, SWT.NONE);
        layout = new FormLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        delayGroup.setLayout(layout);
        labelLayoutData = new FormData();
        // Only the later assignment in this method takes effect, and it sets the same attachment
        // again.
        labelLayoutData.top = new FormAttachment(windowType, isHC ? 5 : 15);
        labelLayoutData.left = new FormAttachment(0, 5);
        labelLayoutData.right = new FormAttachment(100, -5);
        delayGroup.setLayoutData(labelLayoutData);

        closeAlerts = new Button(delayGroup, SWT.CHECK);
        closeAlerts.setText(Messages.alertmanager_close_alerts_automatically_after);
        
       	FormData scrollPageLayoutData = new FormData();
    		scrollPageLayoutData.top = new FormAttachment(0, 5);
    		scrollPageLayoutData.left = new FormAttachment(0, 5);
    		scrollPageLayoutData.right = new FormAttachment(100, 0);
    		scrollPageLayoutData.bottom = new FormAttachment(100, 0);
    		scrollForm.setLayoutData(scrollPageLayoutData);

        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(windowType, isHC ? 5 : 15);
        labelLayoutData.left = new FormAttachment(0, 5);
        labelLayoutData.right = new FormAttachment(100, -5);
        delayGroup.setLayoutData(labelLayoutData);
        
        alertDelay = new Text(delayGroup, SWT.BORDER);
        int MAX_LABEL = 3;
        alertDelay.setTextLimit(MAX_LABEL);
        // Rejects any insert or paste that contains a character other than an ASCII digit.
        // Deletions carry empty text and pass through. With the 3-character limit the field can
        // hold only 0 to 999 or nothing.
        alertDelay.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e)
            {
                String text = e.text;
                char[] chTxt = new char[text.length()];
                text.getChars(0, chTxt.length, chTxt, 0);
                for (int i = 0; i < chTxt.length; i++)
                {
                    // A single bad character cancels the whole edit; pasting "12a" inserts
                    // nothing.
                    if (!('0' <= chTxt[i] && chTxt[i] <= '9'))
                    {
                        e.doit = false;
                        return;
                    }
                }
            }
        });
        // The text field has no label of its own, so screen readers get the checkbox caption with
        // its mnemonic removed.
        alertDelay.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	
        	public void getName(AccessibleEvent e)
        	{
        		e.result = SwtUtils.removeMnemonic(Messages.alertmanager_close_alerts_automatically_after);
        	}
        });
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(0,0);
        labelLayoutData.left = new FormAttachment(0, 5);
        closeAlerts.setLayoutData(labelLayoutData);
    
        gc = new GC(alertDelay);
        // The field is sized for one character more than the limit. For example, an average
        // character width of 7 pixels gives 7 × 4 = 28 pixels.
        int fontWidth = gc.getFontMetrics().getAverageCharWidth() * (MAX_LABEL+1);
        gc.dispose();
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(0,0);
        labelLayoutData.left = new FormAttachment(closeAlerts, 0);
        labelLayoutData.right = new FormAttachment(100, -10);
        labelLayoutData.width =  fontWidth;
        alertDelay.setLayoutData(labelLayoutData);
        
        // The animation caption and radios sit in their own composite so that setComponentVisible
        // can collapse them together by setting its height to 0.
        Composite animationGroup = new Composite(scrollBody, SWT.NULL);
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(delayGroup, 0);
        labelLayoutData.left = new FormAttachment(0, 0);
        animationGroup.setLayoutData(labelLayoutData);
        layout = new FormLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        animationGroup.setLayout(layout);

        alertAnimation = new Label(animationGroup, SWT.NONE);
        alertAnimation.setText(Messages.alertmanager_animation_settings);
    
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(0, isHC ? 5 : 13);
        labelLayoutData.left = new FormAttachment(0, 5);
        alertAnimation.setLayoutData(labelLayoutData);
        
        // The three radios share one parent, so SWT keeps at most one of them selected.
        nullEffect = new Button(animationGroup, SWT.RADIO);
        nullEffect.setText(Messages.alertmanager_no_window_animation);
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(alertAnimation, 10);
        labelLayoutData.left = new FormAttachment(0, 10);
        nullEffect.setLayoutData(labelLayoutData);
        
        slideEffect = new Button(animationGroup, SWT.RADIO);
        slideEffect.setText(Messages.alertmanager_animate_using_slide_effect);
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(nullEffect, 10);
        labelLayoutData.left = new FormAttachment(0, 10);
        slideEffect.setLayoutData(labelLayoutData);
        
        fadeEffect = new Button(animationGroup, SWT.RADIO);
        fadeEffect.setText(Messages.alertmanager_animate_using_fade_effect);
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(slideEffect, 10);
        labelLayoutData.left = new FormAttachment(0, 10);
        fadeEffect.setLayoutData(labelLayoutData);

        bringWindowToFront = new Button(scrollBody, SWT.CHECK);
        bringWindowToFront.setText(Messages.notification_preferences_tab2_label10);
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(animationGroup, 10);
        labelLayoutData.left = new FormAttachment(0, 5);
        bringWindowToFront.setLayoutData(labelLayoutData);
        
        flashTaskbar = new Button(scrollBody, SWT.CHECK);
        flashTaskbar.setText(Messages.notification_preferences_tab2_label6);
        labelLayoutData = new FormData();
        // Each checkbox hangs 5 pixels below the bottom of the one above, so collapsing one to
        // height 0 pulls the rest up.
        labelLayoutData.top = new FormAttachment(bringWindowToFront, 5, SWT.BOTTOM);
        labelLayoutData.left = new FormAttachment(0, 5);
        flashTaskbar.setLayoutData(labelLayoutData);
        
        sysTrayIcon = new Button(scrollBody, SWT.CHECK);
        sysTrayIcon.setText(Messages.notification_preferences_tab2_label6a);
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(flashTaskbar, 5, SWT.BOTTOM);
        labelLayoutData.left = new FormAttachment(0, 5);
        sysTrayIcon.setLayoutData(labelLayoutData);
        // Visibility is set only here, from whatever the combo reports before its selection is
        // loaded further down. setComponentVisible changes only this button's height, never its
        // visibility.
        sysTrayIcon.setVisible(windowType.getSelectionIndex() == 0);
            
        ScrolledPage scrolledPage = new ScrolledPage(scrollBody);
        Composite container = scrolledPage.getBody();
        GridLayout gridLayout = new GridLayout();
    		gridLayout.marginHeight = 0;
    		gridLayout.marginWidth = 0;
        container.setLayout(gridLayout);
        Composite showAlert = new Composite(container, SWT.NONE);
        showAlert.setBackground(parent.getBackground());
        showAlert.setLayout(new FormLayout());
        showAlert.setLayoutData(new GridData(GridData.FILL_BOTH));
        labelLayoutData = new FormData();
        // The preview and apply buttons are attached below the flash-taskbar checkbox, so they
        // move up when that checkbox collapses.
        labelLayoutData.top = new FormAttachment(flashTaskbar, 0, SWT.BOTTOM);
        labelLayoutData.left = new FormAttachment(0, 5);
        labelLayoutData.bottom = new FormAttachment(100, -10);
        scrolledPage.setLayoutData(labelLayoutData);        

        // show sample alert
        showSampleAlert = new Button(showAlert, SWT.PUSH);
        showSampleAlert.setText(Messages.alertmanager_show_preview);
        showSampleAlert.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                try
                {
                    // Looks up the default community and the current user so the sample alert can
                    // show the user as its sender.
                    CommunityService cs = (CommunityService) ServiceHub.getService(CommunityService.SERVICE_TYPE);
                    PeopleService ps = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
                    Community community = cs.getDefaultCommunity();
                    Person person = ps.getPerson(community.getUserId(),
                    		community.getId());
	                
	                AlertOptions alertData = AlertFactory.createAlertOptions();
	                alertData.setTitle(Messages.alertmanager_sample_alert);
                    alertData.setSenderId(person.getId());
	                alertData.setMessage(Messages.alertmanager_sample_alert);
	                alertData.setIcon(ImageCache.getImage(ImageCache.IMAGE_STATUS_ACTIVE));	         
	
	                // Builds the preview from the current, unsaved widget values, so the user sees
	                // their edits before applying them.
	                AlertSettingsData settings = getAlertSettings();
	                AlertWindow alertWindow = AlertWindowFactory.createAlertWindow(settings);
                    alertWindow.setAlertData(alertData);
	                // The sound is played with the same settings the window uses, before the
	                // window is shown.
	                AlertManagerPlugin.getDefault().playAlertSound(settings);
	                alertWindow.alert();
                }
                catch (Throwable t)
                {
                	// handle case where person not available
    				AlertOptions alertData = AlertFactory.createAlertOptions();
	                alertData.setTitle(Messages.alertmanager_sample_alert);
	                alertData.setMessage(Messages.alertmanager_sample_alert);
	
	                AlertSettingsData settings = getAlertSettings();
	                AlertWindow alertWindow = AlertWindowFactory.createAlertWindow(settings);
                    alertWindow.setAlertData(alertData);
	                AlertManagerPlugin.getDefault().playAlertSound(settings);
	                alertWindow.alert();                	
                }
            }
        });
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(0,5);
        labelLayoutData.left = new FormAttachment(0, 5);
        showSampleAlert.setLayoutData(labelLayoutData);
        
        applyToAll = new Button(showAlert, SWT.PUSH);
        applyToAll.setText(Messages.alert_apply_to_all);        
        applyToAll.addSelectionListener(new SelectionAdapter() 
        {		    	
            public void widgetSelected(SelectionEvent e)
            {
                // Nothing is changed unless the user confirms the question dialog.
                if (MessageDialog.openQuestion(null, Messages.alert_apply_to_all_title, Messages.alert_apply_to_all_message))
                {
                AlertSettingsData settings = getAlertSettings();
                	
                	// Apply to all settings
                	AlertManagerPlugin.getDefault().applyAlertSettingsToAll(settings);
                	
                	// Reset any overrides
                    if (parentPref != null)
                    {
                        ((NotificationsPreferences)parentPref.getParentPreferencePage()).resetAllAlertSettings();
                    }

                }
            }
		});
        labelLayoutData = new FormData();
        labelLayoutData.top = new FormAttachment(showSampleAlert, 8, SWT.BOTTOM);
        labelLayoutData.left = new FormAttachment(0,5);
        applyToAll.setLayoutData(labelLayoutData);         
 
        // Any stored type other than "standard", including null, selects item 1. Calling
        // setComponentVisible directly is needed because select() does not fire the selection
        // listener.
        windowType.select("standard".equals(alertSettingsData.getAlertWindowType()) ? 0 : 1);
        setComponentVisible(windowType.getSelectionIndex());
        String alertCorner = alertSettingsData.getAlertCorner();
        // With a right-to-left UI the stored corner is mirrored east to west. For example, a
        // stored "NE" puts the picker on "NW". A value outside the four corner codes leaves the
        // picker unset here.
        if (SwtUtils.isRunningBidiUI())
        {
        	if (alertCorner.compareTo("NE") == 0)
        		cornerPicker.setCorner("NW");
        	if (alertCorner.compareTo("NW") == 0)
        		cornerPicker.setCorner("NE");
        	if (alertCorner.compareTo("SE") == 0)
        		cornerPicker.setCorner("SW");        	
        	if (alertCorner.compareTo("SW") == 0)
        		cornerPicker.setCorner("SE");
        }
        else
        {
            cornerPicker.setCorner(alertCorner);
        }
        // Size and padding go to the picker after the corner so that paintFocus draws the complete
        // state.
        cornerPicker.setHeight(alertSettingsData.getAlertHeight());
        cornerPicker.setWidth(alertSettingsData.getAlertWidth());
        cornerPicker.setEdgePadding(alertSettingsData.getAlertEdgePadding());
        cornerPicker.paintFocus();
        
        // Registered only after the combo and corner are loaded, so setting up the other values
        // does not call enableAlertDelay.
        closeAlerts.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {               
                enableAlertDelay(closeAlerts.getSelection());
            }
        });
             
        closeAlerts.setSelection(alertSettingsData.getCloseAlerts());
        alertDelay.setText(Integer.toString(alertSettingsData.getAlertDuration()));
        // A null or "none" effect selects "no animation". An unrecognized effect string leaves all
        // three radios unselected, and getTransition then reports "none".
        nullEffect.setSelection(alertSettingsData.getAlertTransitionEffect() == null || "none".equals(alertSettingsData.getAlertTransitionEffect()));
        slideEffect.setSelection("slide".equals(alertSettingsData.getAlertTransitionEffect()));
        fadeEffect.setSelection("fade".equals(alertSettingsData.getAlertTransitionEffect()));

        // set selection after options are set
        bringWindowToFront.setSelection(alertSettingsData.getBringToFront());
        flashTaskbar.setSelection(alertSettingsData.getFlashWindow());
        
        // Enables the delay field to match the loaded checkbox state. setComponentVisible ran
        // before that state was loaded.
        alertDelay.setEnabled(closeAlerts.getSelection());
        // Registers the widgets with the managed store so that controls for administrator-locked
        // preferences are set non-editable.
        AlertManagerPlugin.getDefault().getManagedPreferenceStore().setEditable(createWidgetPrefList());

        return body;
    }

    /** {@inheritDoc} */
    public void init(IWorkbench workbench)
    {
            // Do nothing
    }
    
    
    /**
     * Index 0 shows the standard window options: bring to front, flash taskbar, and a picker
     * without padding. Any other index shows auto-close, delay and animation instead. Hidden
     * controls are collapsed by setting their FormData height to 0, and shown ones get -1 to
     * return to their preferred height. The scroll body is then laid out again so the following
     * rows move up or down.
     */
    public void setComponentVisible(int windowType) {
    	if(windowType==0) {
    		closeAlerts.setEnabled(false);
    		closeAlerts.setVisible(false);
    		// In both branches the delay field's enabled state follows the auto-close checkbox,
    		// even while it is hidden.
    		alertDelay.setEnabled(closeAlerts.getSelection());
    		alertDelay.setVisible(false);
    		nullEffect.setVisible(false);
    		alertAnimation.setVisible(false);
            slideEffect.setVisible(false);
            fadeEffect.setVisible(false);
            showSampleAlert.setVisible(true);
            applyToAll.setVisible(true);
            bringWindowToFront.setEnabled(true);
            bringWindowToFront.setVisible(true);
            flashTaskbar.setEnabled(true);
            flashTaskbar.setVisible(true);
    		// In standard mode the picker's padding input is disabled and its accessibility
    		// listener is removed. The other branch reverses both.
    		cornerPicker.setEnabledWithPadding(false);
    		cornerPicker.removeAccessibleListener();
            if (sysTrayIcon.getLayoutData() != null){
                ((FormData)sysTrayIcon.getLayoutData()).height = -1;
            }
            if (alertAnimation.getParent().getLayoutData() != null){
                ((FormData)alertAnimation.getParent().getLayoutData()).height = 0;
            }
            if (closeAlerts.getParent().getLayoutData() != null){
                ((FormData)closeAlerts.getParent().getLayoutData()).height = 0;
            }
	        if (bringWindowToFront.getLayoutData() != null){
	            ((FormData)bringWindowToFront.getLayoutData()).height = -1;
	        }
	        if (flashTaskbar.getLayoutData() != null){
	            ((FormData)flashTaskbar.getLayoutData()).height = -1;
	        }
	        // The grandparent of the animation caption is the scroll body, so this one layout call
	        // repositions every row that was collapsed or restored above.
	        alertAnimation.getParent().getParent().layout();
    		
    	}
    	else{
    		closeAlerts.setEnabled(true);
    		closeAlerts.setVisible(true);
    		alertDelay.setEnabled(closeAlerts.getSelection());
    		alertDelay.setVisible(true);
    		nullEffect.setVisible(true);
    		alertAnimation.setVisible(true);
            slideEffect.setVisible(true);
            fadeEffect.setVisible(true);
            showSampleAlert.setVisible(true);
            applyToAll.setVisible(true);
            bringWindowToFront.setEnabled(false);
            bringWindowToFront.setVisible(false);
            flashTaskbar.setEnabled(false);
            flashTaskbar.setVisible(false);
    		cornerPicker.setEnabledWithPadding(true);
    		cornerPicker.addAccessibleListener();
            if (sysTrayIcon.getLayoutData() != null){
                ((FormData)sysTrayIcon.getLayoutData()).height = -1;
            }
            if (alertAnimation.getParent().getLayoutData() != null){
                ((FormData)alertAnimation.getParent().getLayoutData()).height = -1;
            }
            if (closeAlerts.getParent().getLayoutData() != null){
                ((FormData)closeAlerts.getParent().getLayoutData()).height = -1;
            }
            if (bringWindowToFront.getLayoutData() != null){
                ((FormData)bringWindowToFront.getLayoutData()).height = 0;
            }
            if (flashTaskbar.getLayoutData() != null){
                ((FormData)flashTaskbar.getLayoutData()).height = 0;
            }
            alertAnimation.getParent().getParent().layout();
    		
    	}
    	// Run again after each switch because the enabled states just changed, and the managed
    	// store must set locked widgets non-editable once more.
    	AlertManagerPlugin.getDefault().getManagedPreferenceStore().setEditable(createWidgetPrefList());
    }
    
    /**
     * Returns a clone of the loaded settings with the current widget values laid over it, so
     * previewing never changes the page's source data. An empty delay field keeps the loaded
     * duration. Bring-to-front and flash are copied only while enabled, which happens only in
     * standard mode; otherwise the loaded values are kept.
     */
    private AlertSettingsData getAlertSettings()
    {
        AlertSettingsData settings = (AlertSettingsData)alertSettingsData.clone();      
        settings.setAlertCorner(cornerPicker.getCorner());
        if (!"".equals(alertDelay.getText()))
        {
            // The verify listener allows only digits and at most three of them, so this parse gets
            // a value from 0 to 999.
            settings.setAlertDuration(Integer.parseInt(alertDelay.getText()));
        }
        if (bringWindowToFront.isEnabled())
        {
            settings.setBringToFront(bringWindowToFront.getSelection());
        }
        if (flashTaskbar.isEnabled())
        {
        	settings.setFlashWindow(flashTaskbar.getSelection());
        }
        settings.setAlertEdgePadding(cornerPicker.getEdgePadding());
        settings.setAlertHeight(cornerPicker.getHeight());
        settings.setAlertTransitionEffect(getTransition());
        settings.setAlertWidth(cornerPicker.getWidth());
        // Turns the combo index back into the stored type string, the reverse of the mapping used
        // when loading.
        settings.setAlertWindowType(windowType.getSelectionIndex() == 0 ? "standard" : "lessObtrusive");                  
        settings.setCloseAlerts(closeAlerts.getSelection());
        return settings;
    }  
    
	/**
	 * If several radios were somehow selected, fade wins over slide; with none selected the result
	 * is "none".
	 */
	protected String getTransition() 
	{
		if (fadeEffect.getSelection())
		{
			return "fade";
		}

		if (slideEffect.getSelection())
		{
			return "slide";
		}

		return "none";
	}
	
	/**
	 * Changes the field only when the managed store allows editing the delay preference, so a
	 * locked delay keeps its enabled state when the checkbox is toggled.
	 */
	private void enableAlertDelay(boolean enable)
	{
		if (alertDelay != null && AlertManagerPlugin.getDefault().isEditable("pref_alertbubble_close_alerts_delay"))
		{
			alertDelay .setEnabled(enable);
		}
	}
	
	/*
	 * Sets the scope shown in the description label.
	 */
	public void setScope(String str)
	{
	    // Takes effect only if called before createContents, which reads it once to fill the
	    // description label.
	    scope = str;
	}

	/*
	 * Sets the alert settings the page is initialized from.
	 */	
	public void setAlertSettingsData(AlertSettingsData alertSettingsData)
	{
        // Has to be called before createContents.
        this.alertSettingsData = alertSettingsData;        
	}
	
	@SuppressWarnings("boxing")
    private List<UIPreferencePair> createWidgetPrefList()
	{
        List<UIPreferencePair> preferenceList = new ArrayList<UIPreferencePair>();

        preferenceList.add(new UIPreferencePair(cornerPicker, "pref_alertbubble_window_corner"));
        preferenceList.add(new UIPreferencePair(cornerPicker.getWidthText(), "pref_alertbubble_window_width"));
        preferenceList.add(new UIPreferencePair(cornerPicker.getHeightText(), "pref_alertbubble_window_height"));
        preferenceList.add(new UIPreferencePair(cornerPicker.getPaddingText(), "pref_alertbubble_window_edge_padding"));
        preferenceList.add(new UIPreferencePair(windowType, "pref_alertbubble_show"));
        preferenceList.add(new UIPreferencePair(closeAlerts, "pref_alertbubble_close_alerts"));
        preferenceList.add(new UIPreferencePair(alertDelay, "pref_alertbubble_close_alerts_delay"));
        preferenceList.add(new UIPreferencePair(bringWindowToFront, "pref_alertbubble_bring_window_to_front"));
        preferenceList.add(new UIPreferencePair(flashTaskbar, "pref_alertbubble_flash_taskbar"));
        preferenceList.add(new UIPreferencePair(nullEffect, "pref_alertbubble_animation"));
        preferenceList.add(new UIPreferencePair(slideEffect, "pref_alertbubble_animation"));
        preferenceList.add(new UIPreferencePair(fadeEffect, "pref_alertbubble_animation"));
        return preferenceList;
	}
}
