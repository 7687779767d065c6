/*
 * Edits the SUT settings: which community hosts the service (a named host or "any"), or instead
 * one community to exclude, plus whether incoming call windows take focus. createDialogArea first
 * loads the current values through initSettings, then builds three groups whose listeners write
 * the user's choices into the instance fields. okPressed stores those fields through saveSettings,
 * which persists the host in the Activator preference store, hands the exclude to the Activator
 * and saves the focus flag in the telephony UI store. The two radio buttons are exclusive, and
 * _isExcludedSelected decides which of the two community values is kept.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.sti.Activator;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class InternalSUTSettingsDialog extends Dialog {
	/**
	 * Host names of all known communities, refilled by initSettings each time the dialog area is
	 * built and shared by both combos.
	 */
	final ArrayList<String> _communityNames = new ArrayList<String>(6);
	/**
	 * Null means no community is excluded.
	 */
	private String _excludedCommunityName = null;
	/**
	 * Null stands for "any community" and makes saveSettings reset the host preference to its
	 * default.
	 */
	private String _preferredCommunityName = null;
	/**
	 * Holds the inverse of the accept-focus check box the user sees.
	 */
	private boolean _focusIncomingCallWindowTitle = TelephonyUIPlugin.isFocusIncomingCallWindowTitle();
	/**
	 * Only the excluded radio's listener updates this after setup, and saveSettings relies on it
	 * to choose between the two community values.
	 */
	private boolean _isExcludedSelected = false;
	private final boolean _isSutEnabled;
	
	public InternalSUTSettingsDialog() {
		// Display.getCurrent is null off the UI thread, so the dialog has to be constructed on
		// that thread.
		super(Display.getCurrent().getActiveShell());
		_isSutEnabled = PlatformUtil.isSutEnabled();
	}
	
	 protected Control createDialogArea(Composite parent) {
		 // This has to run before the groups are built, since the combos and the radio defaults
		 // read the names and settings it loads.
		 initSettings();
		 
		 Composite parentDialogArea = (Composite) super.createDialogArea(parent);

		 Composite dialogArea = new Composite(parentDialogArea, parentDialogArea.getStyle());
		 dialogArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		 GridLayout layout = new GridLayout(1, false);
		 layout.marginTop = 5;
		 layout.marginBottom = 5;
		 layout.marginLeft = 5;
		 layout.marginRight = 5;
		 layout.verticalSpacing = 15;
		 dialogArea.setLayout(layout);

		 createSutStatusGroup(dialogArea);
		 createPreferredCommunityGroup(dialogArea);
		 createCallWindowGroup(dialogArea);

		 return parentDialogArea;
	 }

	 protected void okPressed() {
		 // Settings are saved before super.okPressed closes the dialog, while the fields still
		 // hold the user's choices; Cancel saves nothing.
		 saveSettings();
		 
         super.okPressed();
     }
	 
	 protected void configureShell(Shell newShell) {
		 super.configureShell(newShell);
		 newShell.setText(Messages.settingsDialogTitle);
	 }

	private void createSutStatusGroup(Composite parent) {
		Group sutStatusGroup = new Group(parent, SWT.NULL);
		sutStatusGroup.setText(Messages.settingsSUTStatusGroupLabel);
		// Test for SUT configuration
		Label sutEnabledLabel = new Label(sutStatusGroup, SWT.WRAP);
		if (_isSutEnabled) {
			sutEnabledLabel.setText(Messages.settingsSUTFeaturesEnabled);
			// Show service community or error if unavailable
			String communityId = CommunityAdapter.getTelephonyServiceCommunityId();
			String sutServiceCommunity;
			if (communityId != null) {
				sutServiceCommunity = CommunityUtil.getCommunityHost(communityId);
			} else {
				sutServiceCommunity = Messages.settingsSUTServiceUnavailable;
			}
			
			Label label = new Label(sutStatusGroup, SWT.WRAP);
			label.setText(NLS.bind(Messages.settingsSUTServiceCommunity, sutServiceCommunity));
		} else {
			sutEnabledLabel.setText(Messages.settingsSUTFeaturesDisabled);
		}
		
		sutStatusGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(1, false);
		 layout.marginTop = 5;
		 layout.marginBottom = 5;
		 layout.marginLeft = 5;
		 layout.marginRight = 5;
		 layout.verticalSpacing = 10;
		sutStatusGroup.setLayout(layout);
	}
	
	private void createPreferredCommunityGroup(Composite parent) {	
		 Group preferredCommunityGroup = new Group(parent, SWT.NULL);
		 preferredCommunityGroup.setText(Messages.settingsPreferredCommunityGroupLabel);
		 final Button prefferedButton = new Button(preferredCommunityGroup, SWT.RADIO);
		 prefferedButton.setText(Messages.settingsPreferredCommunityLabel);
		 final Combo preferredCommunityCombo = new Combo(preferredCommunityGroup, SWT.BORDER | SWT.READ_ONLY);
		 // "Any" sits at index 0, so the names initCommunityCombo appends start at index 1, and a
		 // preferred name that matches nothing leaves "Any" selected.
		 preferredCommunityCombo.add(Messages.settingsPreferredCommmunityAny);
		 initCommunityCombo(preferredCommunityCombo, _preferredCommunityName);
		 // The preferred radio starts selected unless initSettings found an exclude, which it only
		 // looks for when no SUT host is set.
		 final boolean isPreferredCommunitySelected = _excludedCommunityName == null;
		 prefferedButton.setSelection(isPreferredCommunitySelected);
		 _isExcludedSelected = !isPreferredCommunitySelected;
		 preferredCommunityCombo.setEnabled(isPreferredCommunitySelected);
		 prefferedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This only enables or disables the combo; the selection flag is left to the
				// excluded radio's listener, which SWT also fires with false when this radio takes
				// over.
				boolean choosePreferred = ((Button)e.getSource()).getSelection();
				preferredCommunityCombo.setEnabled(choosePreferred);
			}
		 });

		 preferredCommunityCombo.addModifyListener(new ModifyListener() {
			 public void modifyText(ModifyEvent e) {
				 String newCommunity = preferredCommunityCombo.getText();
				 // Choosing "Any", or an empty text, clears the preferred name so that saving
				 // falls back to the default host.
				 if (Messages.settingsPreferredCommmunityAny.equals(newCommunity) || (newCommunity.length() == 0)) {
					 _preferredCommunityName = null;
				 } else {
					 _preferredCommunityName = newCommunity;
				 }					 
			 }
		 });		 
		 
		 final Button excludedButton = new Button(preferredCommunityGroup, SWT.RADIO);
		 excludedButton.setText(Messages.settingsExcludedCommunityLabel);
		 final Combo excludedCommunityCombo = new Combo(preferredCommunityGroup, SWT.BORDER | SWT.READ_ONLY);
		 // With no matching name, the first community is selected, and it is then taken as the
		 // excluded one.
		 initCommunityCombo(excludedCommunityCombo, _excludedCommunityName);
		 // The modify listener is attached only afterwards, so the initial selection is copied
		 // into the field here by hand.
		 if (excludedCommunityCombo.getText().length() > 0) {
			 _excludedCommunityName = excludedCommunityCombo.getText();
		 }
		 excludedButton.setSelection(!isPreferredCommunitySelected);
		 excludedCommunityCombo.setEnabled(!isPreferredCommunitySelected);
		 excludedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean chooseExcluded = ((Button)e.getSource()).getSelection();
				excludedCommunityCombo.setEnabled(chooseExcluded);
				_isExcludedSelected = chooseExcluded;
			}
		 });
		 
		 excludedCommunityCombo.addModifyListener(new ModifyListener() {
			 public void modifyText(ModifyEvent e) {
				 String newCommunity = excludedCommunityCombo.getText();
				 if (newCommunity.length() == 0) {
					 _excludedCommunityName = null;
				 } else {
					 _excludedCommunityName = newCommunity;
				 }					 
			 }
		 });
		 
		 GridData data = new  GridData(GridData.FILL_HORIZONTAL);
		 preferredCommunityGroup.setLayoutData(data);
		 // Two columns place each radio button beside its combo.
		 GridLayout layout = new GridLayout(2, false);
		 layout.marginTop = 5;
		 layout.marginBottom = 5;
		 layout.marginLeft = 5;
		 layout.marginRight = 5;
		 layout.horizontalSpacing = 10;
		 preferredCommunityGroup.setLayout(layout);
	}
	
	private void createCallWindowGroup(Composite parent) {	
		 Group callWindowGroup = new Group(parent, SWT.NULL);
		 callWindowGroup.setText(Messages.settingsCallWindowGroupLabel);
		 final Button acceptFocusButton = new Button(callWindowGroup, SWT.CHECK);
		 acceptFocusButton.setText(Messages.settingsAcceptFocusLabel);
		 // For example, with focusIncomingCallWindowTitle true the box starts unchecked, and
		 // checking it stores false.
		 acceptFocusButton.setSelection(!_focusIncomingCallWindowTitle);
		 acceptFocusButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_focusIncomingCallWindowTitle = !acceptFocusButton.getSelection();
			}
		 });
		 
		 GridData data = new  GridData(GridData.FILL_HORIZONTAL);
		 callWindowGroup.setLayoutData(data);
		 GridLayout layout = new GridLayout(1, false);
		 layout.marginTop = 5;
		 layout.marginBottom = 5;
		 layout.marginLeft = 5;
		 layout.marginRight = 5;
		 layout.horizontalSpacing = 10;
		 callWindowGroup.setLayout(layout);
	}
	
	/**
	 * Appends every community after the items already in the combo and selects the one equal to
	 * currentCommunity, ignoring case; counting starts at the existing item count so the index
	 * lines up. With "Any" present and names a and b, a current of "B" selects index 2, while a
	 * null or unmatched current selects index 0.
	 */
	private void initCommunityCombo(Combo combo, String currentCommunity) {
		int selection = 0;
		int index = combo.getItemCount();
		for (String comm : _communityNames) {
			combo.add(comm);
			if (comm.equalsIgnoreCase(currentCommunity)) {
				selection = index;
			}
			index++;
		}
		combo.select(selection);
	}
    
    private void initSettings() {
    	_communityNames.clear();
    	// Only each community's host name is kept, since the combos show nothing else.
    	Iterator commIter = CommunityUtil.getAllCommunities().iterator();
    	while (commIter.hasNext()) {
    		_communityNames.add(((Community) commIter.next()).getHost());
    	}
    		
    	String sutHost = Activator.getDefault().getSUTHost();
    	// A non-empty SUT host wins; only without one is the first configured exclude loaded, and
    	// any later excludes are not shown.
    	if ((sutHost != null) && (sutHost.length() > 0)) {
    		_preferredCommunityName = sutHost;
    	} else {
    		String[] sutExcludes = Activator.getDefault().getSUTHostExcludes();
    		if ((sutExcludes != null) && (sutExcludes.length > 0)) {
    			_excludedCommunityName = sutExcludes[0];
    		}
    	}
    }
    
    private void saveSettings() {    	
    	// The cast requires the Activator store to be persistent, because save is called on it
    	// below.
    	IPersistentPreferenceStore prefs = (IPersistentPreferenceStore) Activator.getDefault().getPreferenceStore();
		// Without a preferred community, or with the excluded choice, the host is reset to default
		// rather than stored empty.
		if (_isExcludedSelected || (_preferredCommunityName == null)) {
    		prefs.setToDefault("sutHost");
    	} else {
    		prefs.setValue("sutHost", _preferredCommunityName);
    	}
		
        try {
            // A failed save is ignored, so OK still closes the dialog.
            prefs.save();
        } catch (IOException ioEx) {
            // ignore
        }
        
        // An exclude is kept only when the excluded radio is chosen, matching the exclusive radio
        // choice.
        String sutExcluded = _isExcludedSelected ? _excludedCommunityName : null;
        Activator.getDefault().setSUTHostExcludes(sutExcluded);
		
        // save call window settings
		IPreferenceStore uiPrefs = TelephonyUIPlugin.getDefault().getPreferenceStore();
		// Stored inverted from the check box, as the field keeps it.
		uiPrefs.setValue("focusIncomingCallWindowTitle", _focusIncomingCallWindowTitle);
		
		try {
			((IPersistentPreferenceStore) uiPrefs).save();
        } catch (IOException ioEx) {
            // ignore
        }
    }
}
