/*
 * Holds one shared alert manager: a table of alert settings objects by key, an audio manager, and
 * a modal snooze dialog. getInstance creates the object on first use, and every later call returns
 * it. broadcastInfo posts an event asking listeners to configure the global settings.
 * storeAlertSettingsData keeps the table up to date, resetting the global entry instead of
 * removing it. showSnoozeDialog blocks its caller until the user closes the dialog. handleShutdown
 * releases the audio clips.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.AudioManager;

import java.util.Hashtable;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Holds the alert manager state and the alert settings stored by key.
 *
 */
public class ICTAlertManagerPlugIn  {
	
	static final String GLOBAL_KEY						= "GLOBAL_KEY";
	/**
	 * Key for the global settings, used both as the table key and as the key in the broadcast
	 * event.
	 */
	static final String GLOBAL_KEY_VALUE				= "8D4E2944DDA2A6";
	static final String AUDIO_MANAGER_DEBUG_SETTING		= "audioManagerDebug";

	boolean inDoNotDisturb = false;
	/**
	 * Created with the instance; handleShutdown closes the clips it holds.
	 */
	AudioManager audioManager = new AudioManager();
	
	/* Stores alert settings by key */
	Hashtable<String, ICTAlertSettingsData> pluginSpecificSettings = new Hashtable<String, ICTAlertSettingsData>(2);
	
	Image snoozeImage = null;
	 
	// PlugIn instance.
	static ICTAlertManagerPlugIn instance;
	
	/**
	 * Return the one and only instance of ICTAlertManagerPlugIn
	 */
	public static ICTAlertManagerPlugIn getInstance()
	{
		// Created on the first call and reused after that.
		if (instance == null)
		{
			instance = new ICTAlertManagerPlugIn();
		}

		return instance;
	}
	
	protected void broadcastInfo() {
		// A ConfigureAlerts event carrying the global key and the text that labels the settings as
		// global.
		MessageEvent me = new MessageEvent(MessageEventConstants.ConfigureAlerts);
		me.setProperty("alert_settings_key", GLOBAL_KEY_VALUE);
		me.setProperty("scopetext", Messages.alertmanager_these_are_global_alert_settings);
		MessageProcessor.getInstance().postMessageEvent(me);
	}
	
	/* Simple dialog allows final customization of snooze settings */
	private class SnoozeDialog extends Dialog {
		
		/**
		 * Result of the dialog: {scope text, duration text} after OK, or null after Cancel or
		 * after closing the window with its title bar.
		 */
		String[] snoozeFor;
		String[] alertOptions;
		Combo options;
		Text durationText;
		
		Shell dialog;
		
		int duration = 0;
		
	    SnoozeDialog(String[] alertOptions, int duration) {
	        super((Shell) null);
	        this.alertOptions = alertOptions;
	        this.duration = duration;
	    }
	 
	    String[] open() {
	    	// The dialog gets its own top-level shell on the shared display.
	    	dialog = new Shell(DisplayLoop.getDisplay(), SWT.DIALOG_TRIM);
	    	dialog.setText(Messages.alertmanager_snooze_options);
	        dialog.setLayout(new GridLayout(2, false));
	        
	        Label description = new Label(dialog, SWT.WRAP);
	        description.setText(Messages.alertmanager_your_alerts_will_be_suppressed);
	        
	        GridData GD = new GridData(GridData.FILL_BOTH);
	        GD.horizontalSpan = 2;
	        GD.widthHint = 250;
	        description.setLayoutData(GD);
	 
	        (new Label(dialog, SWT.NONE)).setText(Messages.alertmanager_duration_in_minutes);
	        durationText = new Text(dialog, SWT.BORDER);
	        // The duration is shown as decimal text, and whatever the user types is returned
	        // without parsing.
	        durationText.setText(duration + "");
	        
	        GD = new GridData();
	        GD.widthHint = 50;
	        durationText.setLayoutData(GD);
	        
	        (new Label(dialog, SWT.NONE)).setText(Messages.alertmanager_snoozed_alerts_scope);
	        options = new Combo(dialog, SWT.NONE);
	        options.setItems(alertOptions);
	        // Preselects the first option, so alertOptions must have at least one entry or getItem
	        // throws IllegalArgumentException.
	        options.setText(options.getItem(0));
	 
	        Composite row = new Composite(dialog, SWT.NONE);
	        row.setLayout(new RowLayout());
	        
	        GD = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
	        GD.horizontalSpan = 2;
	        row.setLayoutData(GD);
	 
	        Button okButton = new Button(row, SWT.FLAT);
	        okButton.setText(Messages.alertmanager_blank_ok);
	        okButton.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	            	// The widget values are read before dispose, because the widgets cannot be
	            	// read once the shell is disposed.
	            	snoozeFor = new String[] { options.getText(), durationText.getText() };
	                dialog.dispose();
	            }
	        });
	 
	        Button cancelButton = new Button(row, SWT.FLAT);
	        cancelButton.setText(Messages.alertmanager_blank_cancel);
	        cancelButton.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	                snoozeFor = null;
	                dialog.dispose();
	            }
	        });
	 
	        /* show dialog */
	        dialog.pack();
	        
	        // Centres the dialog on the display; for example, a 1920-pixel-wide display and a
	        // 300-pixel dialog give x = (1920 - 300) / 2 = 810.
	        dialog.setLocation((dialog.getDisplay().getBounds().width-dialog.getBounds().width)/2, 
	        		(dialog.getDisplay().getBounds().height-dialog.getBounds().height)/2);
	        
	        dialog.open();
	        
	        /* get result from dialog */
	        while (!dialog.isDisposed()) {
	            if (!dialog.getDisplay().readAndDispatch()) {
	                dialog.getDisplay().sleep();
	            }
	        }
	        
	        return snoozeFor;
	    }
	}
	
	/* Show simple snooze options dialog */
	protected String[] showSnoozeDialog(String[] alertOptions, int duration) {
		// A new dialog is built on each call, so no result carries over from an earlier call.
		return (new SnoozeDialog(alertOptions, duration)).open();
	}
	
	/* Store alert settings based on key */
	public void storeAlertSettingsData(String type, ICTAlertSettingsData data)
	{
		// Passing null data for the global key resets it to a blank settings object, so a global
		// entry always stays in the table; for any other key the entry is removed. type must be
		// non-null, because equals is called on it and Hashtable rejects null keys.
		if (data == null)
		{
			
			if (type.equals(GLOBAL_KEY_VALUE))
			{
				pluginSpecificSettings.put(GLOBAL_KEY_VALUE, new ICTAlertSettingsData(GLOBAL_KEY_VALUE));
			}
			else
			{
				pluginSpecificSettings.remove(type);
			}
			
		}
		else
		{
			// Replaces any settings already stored under this key.
			pluginSpecificSettings.put(type, data);
		}			
	}
	
	/* Close all audio clips */
	public void handleShutdown()
	{
		audioManager.closeAllClips();
	}
	
	public Plugin getEclipsePlugin()
	{
		return AlertManagerPlugin.getDefault();
	}
}
