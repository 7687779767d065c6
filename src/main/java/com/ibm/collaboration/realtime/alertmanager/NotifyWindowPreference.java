/*
 * Builds the preference controls for one alert kind: a show-alert row, bring-to-front and flash
 * checkboxes, and a sound-file row. It keeps their state in protected value fields and copies that
 * state into an AlertSettingsData record that the plugin loads and saves. The owning page is
 * expected to call setParentPreferencePage, then createControls, then initializeValues to push
 * stored values into the widgets and attach validation. It then calls saveValues to read the
 * widgets back and persist, and beforeClose to detach the preference-store listener. Subclasses
 * pick which rows exist through the setShow* methods and can override hooks such as
 * optimizeAlerts, isSoundFileEditable and createWidgetPrefList. Entries share the static
 * NotificationsPreferences.globalSoundFile: the apply button writes it and initializeValues falls
 * back to it.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences;
import com.ibm.collaboration.realtime.alertmanager.prefs.AlertSettingsDialog;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListChild;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension2;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Abstract base for per-alert notification entries; the owning NotificationsPreferences tree
 * stores instances as item data and walks them in setSoundOverride.
 */
public abstract class NotifyWindowPreference
		implements PreferenceListExtension2, PreferenceListChild {

	/**
	 * Each widget field stays null when its row is hidden or not yet created, which is why every
	 * method null-checks it before use.
	 */
	protected Button bringWindowFront;
	protected Button flashWindow;
	protected Button playSound;
	protected Text soundFile;
	protected Button browseSound;
	protected Button previewSound;
	protected Text alertType;
	protected Button alertOptions;
	protected Button applySound;
	
	/**
	 * These flags are read only by the create* methods, so changing them after createControls has
	 * no effect on the widgets.
	 */
	private boolean showBringWindowFront = true;
	private boolean showFlashWindow = true;
	private boolean showPlaySound = true;
	private boolean showShowAlert = true;
	
	private boolean enabled = false;
	private PreferencePage parentPage;

	/**
	 * Model state restored into widgets by initializeValues and refreshed from them by saveValues;
	 * a null soundFileValue makes getSoundFileName report the varies text.
	 */
	protected boolean bringWindowFrontValue = false;
	protected boolean flashWindowValue = false;
	protected boolean playSoundValue = false;
	protected String soundFileValue = null;
	/**
	 * The path actually shown in the text field, which can differ from soundFileValue when that
	 * file is missing and the default sound is displayed instead.
	 */
	protected String fileName = null;
	protected boolean showAlertValue = false;
	
	/**
	 * Lazily loaded by getAlertSettingsData under a key that is also generated lazily and then
	 * reused for every load.
	 */
	private AlertSettingsData settingsData = null;
	private String alertSettingsKey = null;

	/**
	 * No-op hook run at the end of the optimizeAlerts property reaction so subclasses can adjust
	 * their own widgets.
	 */
	public void optimizeAlerts() {}
    
    /**
     * Reacts only to a true optimizeAlerts value: it selects play sound, clears bring-to-front and
     * flash in the widgets, reloads the settings record and refreshes the alert-type text. The
     * value fields are not touched here; they follow the widgets only on saveValues.
     */
    private IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {
        
        public void propertyChange(PropertyChangeEvent e) {
            
            if (e.getProperty().equals("optimizeAlerts")) {
                // The new value is unboxed as a Boolean; a false value leaves every control as it
                // was.
                if ((Boolean)e.getNewValue()) {
                    if( playSound != null && !playSound.isDisposed() ) {
                        playSound.setSelection(true);
                    }
                    
                    if( soundFile != null && !soundFile.isDisposed() ) {
                        soundFile.setEnabled(true);
                    }
                    if( bringWindowFront != null && !bringWindowFront.isDisposed() ) {
                        bringWindowFront.setSelection(false);
                    }
                    if( flashWindow != null && !flashWindow.isDisposed() ) {
                        flashWindow.setSelection(false);
                    }
                    
                    
                    // The reload drops the cached record and fetches it again, then overlays the
                    // current value fields, so the label below reflects the stored window type.
                    resetAlertSettingsData();
                    
                    if (alertType != null && !alertType.isDisposed()){
                        alertType.setText(NLS.bind(Messages.alert_type, "standard"
                                .equals(getAlertSettingsData()
                                        .getAlertWindowType()) ? Messages.alert_type_popup
                                : Messages.alert_type_alert));
                        
                        // Lays out the composite two levels up so the resized read-only text and
                        // its configure button re-flow.
                        alertType.getParent().getParent().layout();
                    }                                     
                    optimizeAlerts();
                }
            }
        }
    };

	/**
	 * Wraps everything in a one-column grid with 8 pixel margins; the listener added here stays
	 * registered until beforeClose removes it.
	 */
	public void createControls(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);		
		gl.marginHeight = 8;
		gl.marginWidth = 8;
		c.setLayout(gl);

		createNotificationControls(c);
        
        AlertManagerPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(preferenceListener);
	}

	/**
	 * Rows are created top to bottom in this order; each create method returns without building
	 * anything when its show flag is false.
	 */
	protected void createNotificationControls(Composite parent) {
		createShowAlert(parent);
		createBringWindowFront(parent);
		createFlashWindow(parent);
		createPlaySound(parent);
	}

	protected void createBringWindowFront(Composite parent) {
		if (showBringWindowFront) {
			bringWindowFront = new Button(parent, SWT.CHECK);
			bringWindowFront
					.setText(Messages.notification_preferences_tab2_label5);
		}
	}
	
	protected void createFlashWindow(Composite parent) {
		if (showFlashWindow) {
			flashWindow = new Button(parent, SWT.CHECK);
			flashWindow.setText(Messages.notification_preferences_tab2_label6);
		}
	}

	protected void createPlaySound(Composite parent) {
		createSound(parent, true);
	}

	/**
	 * With includeCheckbox the row starts with the play-sound checkbox, whose selection toggles
	 * the other sound controls; otherwise a static label stands in its place. The text field then
	 * stretches from that first control to the browse button, preview sits at the right edge, and
	 * apply goes below.
	 */
	protected void createSound(Composite parent, boolean includeCheckbox) {

		if (showPlaySound) {
			Composite soundComp = new Composite(parent, SWT.NONE);
			FormLayout scLayout = new FormLayout();
			scLayout.marginHeight = 5;
			scLayout.marginWidth = 0;
			soundComp.setLayout(scLayout);

			Label l1 = null;
			Label l2 = null;

			if (includeCheckbox) {
				playSound = new Button(soundComp, SWT.CHECK);
				playSound.setText(Messages.notification_preferences_tab2_label4);
				playSound.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						enableSoundControls(playSound.getSelection());
					}
				});

				// Textless label laid out under the checkbox; moveBelow changes only its stacking
				// order relative to the checkbox.
				l1 = new Label(soundComp, SWT.NONE);
			} else {
				l2 = new Label(soundComp, SWT.NONE);
				l2.setText(Messages.notification_preferences_sound + ":");
			}

			soundFile = new Text(soundComp, SWT.BORDER);
			soundFile.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = Messages.sound_file_location_acc;
				}
			});

			browseSound = new Button(soundComp, SWT.PUSH);
			browseSound.setText(Messages.notification_preferences_tab2_button2);
			browseSound.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The field holds bidi-processed text, so the markers are stripped before
					// treating it as a file path.
					String text = TextProcessor.deprocess(soundFile.getText().trim());
					FileDialog dialog = new FileDialog(
							browseSound.getShell(), SWT.OPEN);
					dialog.setFilterExtensions(new String[] { "*.wav" });
					// When the current path exists the dialog opens in that file's folder;
					// otherwise its default folder is used.
					if (text != null && text.length() > 0) {
						File f = new File(text);
						if (f.exists())
							dialog.setFilterPath(f.getParent());
					}

					String file = dialog.open();
					// A cancelled dialog returns null, and the earlier text is written back
					// re-processed.
					if (file != null) {
						soundFile.setText(TextProcessor.process(file));
						previewSound.setEnabled(true);
					} else
						soundFile.setText(TextProcessor.process(text));
				}
			});
			

			
			previewSound = new Button(soundComp, SWT.PUSH);
			previewSound.getAccessible().addAccessibleListener(new AccessibleAdapter() {
                
                @Override
                public void getName(AccessibleEvent e) {
                    e.result = Messages.create_alert_dialog_label10;
                }
            });
			previewSound.setImage(ImageCache.getImage(AlertManagerPlugin
					.getDefault(), "images/ST_Volume_Cntrl.png"));
			previewSound.setToolTipText(Messages.create_alert_dialog_label10);
			previewSound.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Plays whatever the field holds without checking that the file exists; the
					// modify listener disables this button for missing files.
					String fName = TextProcessor.deprocess(soundFile.getText());
					if (fName != null)
						AlertManagerPlugin.getDefault().playAlertSound(fName);
				}
			});

			// The control the sound text field and the apply button are positioned against: the
			// checkbox or the static label.
			Control last = null;

			FormData fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			if (includeCheckbox) {
				playSound.setLayoutData(fd);
				last = playSound;

				fd = new FormData();
				fd.top = new FormAttachment(0, 0);
				fd.right = new FormAttachment(last, 0, SWT.RIGHT);
				l1.setLayoutData(fd);
				l1.moveBelow(last);
			} else {
				l2.setLayoutData(fd);
				last = l2;
			}

			fd = new FormData();
			// Centers the text field vertically on the checkbox or label and keeps 8 pixels on
			// either side.
			fd.top = new FormAttachment(last, 0, SWT.CENTER);
			fd.left = new FormAttachment(last, 8);
			fd.right = new FormAttachment(browseSound, -8);
			fd.width = 400;
			soundFile.setLayoutData(fd);

			fd = new FormData();
			// In high contrast mode the buttons are raised one pixel above the text field's top
			// edge.
			if ( SwtUtils.usingHighContrast() ) {
				fd.top = new FormAttachment(soundFile, -1, SWT.TOP);
			} else {
				fd.top = new FormAttachment(soundFile, 0, SWT.TOP);
			}
			fd.right = new FormAttachment(100, 0);
			previewSound.setLayoutData(fd);

			fd = new FormData();
			if ( SwtUtils.usingHighContrast() ) {
				fd.top = new FormAttachment(soundFile, -1, SWT.TOP);
			} else {
				fd.top = new FormAttachment(soundFile, 0, SWT.TOP);
			}
			fd.right = new FormAttachment(previewSound, -8);
			browseSound.setLayoutData(fd);

			GridData fGd = new GridData(GridData.FILL_HORIZONTAL);
			soundComp.setLayoutData(fGd);

			applySound = new Button(soundComp, SWT.NONE);
			applySound.setText(Messages.notification_preferences_tab2_button1);
			applySound.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Stored statically so entries whose values are initialized later can pick it
					// up as their fallback.
					NotificationsPreferences.globalSoundFile = TextProcessor
							.deprocess(soundFile.getText());
					if (parentPage instanceof NotificationsPreferences) {
						NotificationsPreferences p = (NotificationsPreferences) parentPage;
						TreeItem[] tiArray = p.getItems();
						setSoundOverride(tiArray);
					}
				}

			});

			fd = new FormData();
			fd.top = new FormAttachment(last, 8);
			fd.left = new FormAttachment(last, 8);
			applySound.setLayoutData(fd);
		}
	}

	/**
	 * Walks the tree depth first and copies this entry's sound path into every
	 * NotifyWindowPreference found. Each item's data must be a PreferenceListExtension or null for
	 * the cast to succeed. Entries whose value is null keep showing the varies text, since only
	 * non-null values are replaced and column 1 rewritten.
	 */
	private void setSoundOverride(TreeItem[] tiArray) {
		for (int i = 0; i < tiArray.length; i++) {
			PreferenceListExtension obj = (PreferenceListExtension) tiArray[i]
					.getData();

			if (obj instanceof NotifyWindowPreference) {
				NotifyWindowPreference nwp = (NotifyWindowPreference) obj;
				if (nwp.soundFileValue != null) {
					nwp.soundFileValue = TextProcessor.deprocess(soundFile
							.getText());
					tiArray[i].setText(1, nwp.getSoundFileName());
				}
				// The visible field is rewritten only when the entry holds a value, since the text
				// widget does not accept null.
				if (nwp.soundFile != null && nwp.soundFileValue != null)
					nwp.soundFile
							.setText(TextProcessor.process(nwp.soundFileValue));
			}
			// Recurses into child items so nested entries receive the same path.
			if (tiArray[i].getItemCount() > 0) {
				setSoundOverride(tiArray[i].getItems());
			}
		}
	}
	
	/**
	 * Shows a read-only line naming the alert window type, the popup text for "standard" and the
	 * alert text for any other value, plus a configure button that opens the settings dialog.
	 */
	protected void createShowAlert(Composite parent) {
		if (showShowAlert) {
			Composite compAlert = new Composite(parent, SWT.NONE);
			FormLayout scLayout = new FormLayout();
			scLayout.marginHeight = 5;
			scLayout.marginWidth = 0;
			compAlert.setLayout(scLayout);
			
			// Uses the parent's background so the read-only field reads like a label while still
			// wrapping.
			alertType = new Text(compAlert, SWT.WRAP | SWT.READ_ONLY);
			alertType.setBackground(compAlert.getBackground());			
			if (getAlertSettingsData() != null) {
				alertType.setText(NLS.bind(Messages.alert_type,"standard".equals(getAlertSettingsData().getAlertWindowType())?Messages.alert_type_popup:Messages.alert_type_alert));
			}
			
			
			
			alertOptions = new Button(compAlert, SWT.PUSH);
			alertOptions.setText(Messages.configure);
			alertOptions.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					AlertSettingsDialog dlg = new AlertSettingsDialog(alertOptions.getShell(), NotifyWindowPreference.this);
					AlertSettingsData asd = getAlertSettingsData();
					// The old type is captured before the dialog edits the record so a change can
					// be detected afterwards.
					String oldAlertWindowType = asd.getAlertWindowType(); 
					asd.setLabel(getLabel());
					dlg.setAlertSettingsData(asd);
					
					// Any OK result is saved; the label and layout update only when there was an
					// old type and it differs from the new one.
					if (dlg.open() == Window.OK) {
						AlertSettingsData result = dlg.getAlertSettingsData();
						AlertManagerPlugin.getDefault().saveAlertSettings(result);
						
						if (oldAlertWindowType != null && !oldAlertWindowType.equals(result.getAlertWindowType())){
							alertType.setText(NLS.bind(Messages.alert_type,"standard".equals(getAlertSettingsData().getAlertWindowType())?Messages.alert_type_popup:Messages.alert_type_alert));
							
							alertType.getParent().getParent().layout();
							// Runs only when the accessibility bundle is installed and the chosen
							// type is "lessObtrusive".
							if(Platform.getBundle("com.ibm.collaboration.realtime.accessibility") != null &&
							        result.getAlertWindowType().equals("lessObtrusive")) {
    							// Let the accessibility component react to the less obtrusive alert type
    							MessageEvent event = new MessageEvent(AlertManagerPlugin.optimizeNotification4Acc);
    							event.setProperty("isCheck","true"); //$NON-NLS-1$  //$NON-NLS-2$
    							MessageProcessor.getInstance().postMessageEvent(event);
							}
						}
					}
				}
			});
			
			FormData fd1 = new FormData();
			fd1.top = new FormAttachment(0, 0);
			fd1.left = new FormAttachment(0, 0);
			alertType.setLayoutData(fd1);
			
			FormData fd = new FormData();
			fd.top = new FormAttachment(alertType, 0, SWT.CENTER);
			fd.left = new FormAttachment(alertType, 8);
			alertOptions.setLayoutData(fd);
		}
		
	}

	/**
	 * Like the other show setters, this must run before createControls to affect which rows are
	 * built.
	 */
	protected void setShowBringWindowFront(boolean showBringWindowFront) {
		this.showBringWindowFront = showBringWindowFront;
	}

	protected void setShowShowAlert(boolean showAlert) {
		showShowAlert = showAlert;
	}

	protected void setShowFlashWindow(boolean showFlashWindow) {
		this.showFlashWindow = showFlashWindow;
	}

	protected void setShowPlaySound(boolean showPlaySound) {
		this.showPlaySound = showPlaySound;
	}

	/**
	 * Stores the flag, toggles every existing control, and passes the managed preference list,
	 * which is empty by default, to the managed store's setEditable.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (bringWindowFront != null)
			bringWindowFront.setEnabled(enabled);
		if (flashWindow != null)
			flashWindow.setEnabled(enabled);
		if (playSound != null)
			playSound.setEnabled(enabled);
		enableSoundControls(enabled);
		if (alertOptions != null)
			alertOptions.setEnabled(enabled);
		
		AlertManagerPlugin.getDefault().getManagedPreferenceStore().setEditable(createWidgetPrefList());
	}

	/**
	 * Enabling applies only when play sound is checked; disabling always applies; without a
	 * checkbox the value is always applied. For example, setEnabled(true) with the checkbox
	 * cleared leaves the sound controls as they were.
	 */
	protected void enableSoundControls(boolean enabled) {
		boolean doEnable;
		if (playSound != null) {
			doEnable = (playSound.getSelection() && enabled) || (enabled==false);
		} else {
			doEnable = true;
		}
		
		if (doEnable) {
			enableSoundControlsForce(enabled);
		}
	}
	/**
	 * The text field and browse button change only when isSoundFileEditable allows it, and the
	 * preview button only while the parent page is valid.
	 */
	protected void enableSoundControlsForce(boolean enable) {
		if (soundFile != null && isSoundFileEditable()) {
			soundFile.setEnabled(enable);
		}
		if (browseSound != null && isSoundFileEditable()) {
			browseSound.setEnabled(enable);
		}
		if (previewSound != null && parentPage.isValid()) {
			previewSound.setEnabled(enable);
		}
	}
	/**
	 * Always true, unlike getEnabled, which returns the flag last passed to setEnabled.
	 */
	public boolean isEnabled() {
		return true;
	}

	public boolean getEnabled() {
		return enabled;
	}

	/**
	 * Returns true without resetting any value or widget.
	 */
	public boolean resetDefaults() {
		return true;
	}

	public PreferencePage getParentPreferencePage() {
		return parentPage;
	}

	public void setParentPreferencePage(PreferencePage page) {
		this.parentPage = page;
	}

	/**
	 * Copies the value fields into the widgets and fills the sound field. An empty or null value
	 * takes the global override when one is set.
	 */
	public void initializeValues() {

		if (bringWindowFront != null)
			bringWindowFront.setSelection(bringWindowFrontValue);
		if (flashWindow != null)
			flashWindow.setSelection(flashWindowValue);
		if (playSound != null) {
			playSound.setSelection(playSoundValue);
			enableSoundControls(playSoundValue);
		}
		if (soundFile != null) {
			// See if there's a global override
			if ((NotificationsPreferences.globalSoundFile != null)
					&& ((soundFileValue == null) || soundFileValue.equals("")))
				soundFileValue = NotificationsPreferences.globalSoundFile;
			// If the value points to a missing file, for example a deleted custom sound, the
			// default path is shown while soundFileValue keeps the missing path until the user
			// edits the field.
			if (soundFileValue != null) {
				File file = new File(soundFileValue);
				if (!file.exists()) {
					// missing file, fall back to the default sound
					fileName = getDefaultSoundFilePath();
				} else {
					fileName = soundFileValue;
				}
				if (fileName != null)
					soundFile.setText(TextProcessor.process(fileName));
			}

			// The listener is attached after the initial setText, so loading values neither runs
			// validation nor rewrites soundFileValue.
			soundFile.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					// Every edit updates soundFileValue at once. An existing file enables preview
					// and apply, marks the page valid and refreshes this entry's row; a missing
					// file disables both buttons and puts an error on the page.
					soundFileValue = TextProcessor.deprocess(soundFile.getText());
					File file = new File(soundFileValue);
					if (file.exists()) {
						previewSound.setEnabled(true);
						applySound.setEnabled(true);
						parentPage.setValid(true);
						if (parentPage instanceof NotificationsPreferences) {
							((NotificationsPreferences) parentPage)
									.refreshTableItem(NotifyWindowPreference.this);
						}
						parentPage.setErrorMessage(null);
					} else {
						previewSound.setEnabled(false);
						applySound.setEnabled(false);
						parentPage.setValid(false);
						parentPage.setErrorMessage(Messages.prob_playing_file
								+ " " + Messages.prob_playing_file_error);
					}
				}
			});
		}
		// Refreshes this entry's table row even when there is no sound field, so the other columns
		// reflect the loaded values.
		if (parentPage instanceof NotificationsPreferences) {
			((NotificationsPreferences) parentPage)
					.refreshTableItem(NotifyWindowPreference.this);
		}

	}

	/**
	 * Nulls the listener after removing it, so a second call does nothing.
	 */
	public void beforeClose() {
        if (preferenceListener != null) {
            AlertManagerPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener);
        }
        preferenceListener = null;
	}
	
	
	/**
	 * Reads each existing widget into its value field. If the settings record has been loaded it
	 * copies the fields in and saves it; bring-to-front and flash are copied only when their rows
	 * are shown. Without a loaded record, only the fields change.
	 */
	public void saveValues() {
		if (bringWindowFront != null)
			bringWindowFrontValue = bringWindowFront.getSelection();
		if (flashWindow != null)
			flashWindowValue = flashWindow.getSelection();
		if (playSound != null)
			playSoundValue = playSound.getSelection();
		if (soundFile != null)
			soundFileValue = TextProcessor.deprocess(soundFile.getText());
		if (settingsData != null) {
			if (showBringWindowFront)
				settingsData.setBringToFront(bringWindowFrontValue);
			if (showFlashWindow)
				settingsData.setFlashWindow(flashWindowValue);
			settingsData.setPlaySound(playSoundValue);
			settingsData.setAlertSoundFile(soundFileValue);
			AlertManagerPlugin.getDefault().saveAlertSettings(settingsData);
		}
	}

	/**
	 * Takes the text after the last slash or backslash: "C:\\sounds\\ding.wav" gives "ding.wav",
	 * "ding.wav" has no separator and is returned whole, and a trailing separator gives an empty
	 * string.
	 */
	public String getSoundFileName() {
		if (soundFileValue == null)
			return Messages.varies;
		else {
			int index = Math.max(soundFileValue.lastIndexOf("/"),
					soundFileValue.lastIndexOf("\\"));
			if (index > -1)
				return soundFileValue.substring(index + 1);
			else
				return soundFileValue;
		}
	}

	/**
	 * Generated once per instance with its first character dropped, so later loads and saves use
	 * the same key.
	 */
	protected String getAlertSettingsKey() {
		if (alertSettingsKey == null) {
			alertSettingsKey = MessageProcessor.generateUniqueID().substring(1); // skip the first character
		}
		return alertSettingsKey;
	}
	
	/**
	 * Clearing the cache forces getAlertSettingsData to fetch the stored record again.
	 */
	public void resetAlertSettingsData() {
	    settingsData = null;
	    getAlertSettingsData();
	}

	/**
	 * Loads the record once, giving it the ICTAlertWindow class and this bundle when no window
	 * class is set. Each call then overlays the current value fields, so the result reflects the
	 * fields at call time, not the widgets.
	 */
	public AlertSettingsData getAlertSettingsData() {
		if (settingsData == null) {
			settingsData = AlertManagerPlugin.getDefault().getAlertSettings(
					getAlertSettingsKey());
			if (settingsData.getAlertWindowClass() == null) {
				settingsData.setAlertWindowClass(ICTAlertWindow.class.getName());
				settingsData.setAlertWindowParentBundle("com.ibm.collaboration.realtime.alertmanager");
			}
		}
		if (showBringWindowFront)
			settingsData.setBringToFront(bringWindowFrontValue);
		if (showFlashWindow)
			settingsData.setFlashWindow(flashWindowValue);
		settingsData.setPlaySound(playSoundValue);
		settingsData.setAlertSoundFile(soundFileValue);
		return settingsData;
	}
	
	/**
	 * Hook that lets subclasses keep the sound field and browse button from being toggled by the
	 * enable methods.
	 */
	protected boolean isSoundFileEditable(){
		return true;
	}
	
	/**
	 * Returns a new empty list on each call; subclasses add the UI/preference pairs that
	 * setEnabled passes to the managed store.
	 */
	protected List<UIPreferencePair> createWidgetPrefList() {
		List<UIPreferencePair> widgetPrefList = new ArrayList<UIPreferencePair>();
		return widgetPrefList;
	}
	

	/**
	 * Validates the sound file value. A null, empty or default value resolves
	 * to the alert sound in the install directory or, failing that, to the
	 * plugin's copy. A relative path is resolved against the user home
	 * directory, and a missing file falls back to the default sound.
	 * 
	 * @param value
	 *            Sound File path.
	 * @return String A valid sound file path.
	 */
	protected String getValidSoundFileValue(String value) {
		String result = value;
		if (result == null) {
			result = "";//$NON-NLS-1$
		}
		// The empty string and the bundled relative name both mean the default sound, so they
		// share the install-then-plugin lookup.
		if (result.equals("") || result.equals( "audio/alert.wav")) {//$NON-NLS-1$
			String installFile = OSUtils.getInstallPath() + File.separator
					+ "audio" + File.separator + "alert.wav";//$NON-NLS-1$
            File f = new File(installFile);
			if (f.exists() && f.canRead()) {
				result = installFile;
			} else {
				// The plugin lookup receives the original value, either "" or "audio/alert.wav",
				// not the install path.
				result = OSUtils.getFilePath(AlertManagerPlugin.getDefault(), result);
			}
		} else {
			File file = new File(result);
			if (file.isAbsolute() == false) {// make sure the input is absolute.
				// A path that starts with a separator, such as "\\ding.wav" on Windows, is
				// appended directly to the home path, giving "<home>\\ding.wav"; "ding.wav" gets a
				// separator inserted first.
				if (result.startsWith(File.separator)) {
					result = System.getProperty("user.home") + result;
				} else {
					result = System.getProperty("user.home") + File.separator
							+ result;
				}
			}
			// The fallback to the default sound happens after the path is made absolute, so a
			// relative name is tested under the home directory.
			if (!new File(result).exists()) {
				result = getDefaultSoundFilePath();
			}
		}
		return result;
	}
	
	/**
	 * Prefers the install directory's copy and otherwise returns the plugin path without checking
	 * that it exists. The plugin path is concatenated directly, so getPluginFilePath must end with
	 * a separator.
	 */
	protected String getDefaultSoundFilePath() {
        // Make sure this is concatenated with OS-specific file separator
        String audioFilePath = "audio" + File.separator + "alert.wav";
		String filePath = OSUtils.getInstallPath() + File.separator + audioFilePath;
		if (!new File(filePath).exists()) {
			filePath = AlertManagerPlugin.getDefault().getPluginFilePath() + audioFilePath ;
		}
		return filePath;
	}
}
