/*
 * Builds a preference page for the call window with three groups (display, start-call warnings and
 * close behaviour), seeding each check box and the combo from the telephony plugin's preference
 * store under the key constants declared here. createContents must run first, because
 * performDefaults and performOk read the widget fields it assigns. performDefaults refills those
 * widgets from the store's defaults, and performOk writes their states back. The do-not-disturb,
 * on-the-phone and always-on-top check boxes are created only under runtime or platform
 * conditions, so those fields can stay null and both methods check for that. createWidgetPrefList
 * pairs widgets with keys and hands the pairs to the managed preference store.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CallWindowPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Fixed at 16 pixels wide, so the wrapping label placed beside it carries the option's
	 * wording; focus cues and clicks are passed between the two.
	 */
	private Button btnCloseWindow2;
	
	private Button btnCallAway;
	private Button btnCallInAMeeting;
	private Button btnCallDND;
	private Button btnCallOnThePhone;
	/**
	 * The selected index is what gets stored: 0 is the image view and 1 is the list view.
	 */
	private Combo cmbView;
	/**
	 * Assigned only on Windows and left null elsewhere.
	 */
	private Button btnWindowAlwaysOnTop; 

	public static final String PREF_CLOSE_WINDOW_2 = "closeWindow2"; //$NON-NLS-1$
	public static final String PREF_HANG_UP = "hangupWhenCloseWindow"; //$NON-NLS-1$
	public static final String PREF_DISCONNECT_ALL = "disconnectAllWhenCloseWindow"; //$NON-NLS-1$
	
	public static final String PREF_WARN_AWAY = "warnCallAway";
	public static final String PREF_WARN_IN_MEETING = "warnCallInTheMeeting";
	public static final String PREF_WARN_DND = "warnCallDND";
	public static final String PREF_WARN_ON_PHONE = "warnCallOnThePhone";
	
	/**
	 * Unlike the boolean keys around it, this key holds an integer, the combo index.
	 */
	public static final String PREF_PARTICIPANT_VIEW = "participantView";
	public static final String PREF_WINDOW_ALWAYSONTOP = "callwindowAlwaysOnTop";
	
	@Override
	protected Control createContents(Composite parent) {
		
		//  create the base control
		Composite base = new Composite(parent, SWT.NONE);

		base.setLayout(new GridLayout());
		base.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = new GridLayout(1, false);		
	
		GridData singleSpanVFill = new GridData(GridData.FILL_HORIZONTAL);
		int gr = OSUtils.isMac() ? 600 : 500;
		singleSpanVFill.widthHint = gr;
		if(SwtUtils.usingHighContrast()) {
			singleSpanVFill.widthHint = (int) (500.0 * SwtUtils.getFontScaleOffset());
		}
		
		// The groups are created in this order, so the one-column base grid shows display first,
		// then start call, then close, no matter when their children are added.
		Group gDisplay = new Group(base, SWT.NONE);
		gDisplay.setText(Messages.label_call_window_display);	
		gDisplay.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gDisplay.setLayout(new GridLayout(2, false));
		
		Group gStartCall = new Group(base, SWT.NONE);
		gStartCall.setText(Messages.start_call_group);	
		gStartCall.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gStartCall.setLayout(new GridLayout(1, false));
		
		Group groupClose = new Group(base, SWT.NONE);
		groupClose.setText(Messages.label_close_call_window);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The width is 600 on Mac and 500 elsewhere. In high-contrast mode it becomes 500 times
		// the font scale offset, so an offset of 1.5 gives 750.
		int gw = OSUtils.isMac() ? 600 : 500;				
		gd.widthHint = gw;
		if(SwtUtils.usingHighContrast()) {
			gd.widthHint = (int) (500.0 * SwtUtils.getFontScaleOffset());
		}				
		groupClose.setLayoutData(gd);
		
		GridLayout composite4Layout = new GridLayout(1, false);
		groupClose.setLayout(composite4Layout);
		
		Composite buttonHost2 = new Composite(groupClose, SWT.NONE);		
		buttonHost2.setLayout(new FormLayout());		
		
		btnCloseWindow2 = new Button(buttonHost2, SWT.CHECK);
		btnCloseWindow2.setText(Messages.close_window_option);
		// The Eclipse preference store returns false for a key that has neither a stored value nor
		// a default.
		btnCloseWindow2.setSelection(TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean(PREF_CLOSE_WINDOW_2));
		
		final Label closeWindow2Label = new Label(buttonHost2, SWT.WRAP);
		closeWindow2Label.setText(Messages.close_window_option_1);		
		closeWindow2Label.moveBelow(btnCloseWindow2);
		
		int indent = 16;
		if(SwtUtils.usingHighContrast()) {
			// This compound assignment on an int truncates back to int: 16 * 1.25 = 20.0, giving
			// 20.
			indent *= 1.25;
		}
		
		FormData d;
		d = new FormData();
		// With no attachments, the button sits at the top-left of the form.
		d.width = 16;
		btnCloseWindow2.setLayoutData(d);
		
		d = new FormData();
		// The label's left edge starts at the indent, just past the 16-pixel box, and its top is
		// offset 2 pixels.
		d.left = new FormAttachment(0, indent);
		d.top = new FormAttachment(0, 2);
		closeWindow2Label.setLayoutData(d);
		
		// The label is repainted on every focus change so the paint listener below can add or drop
		// the focus rectangle.
		btnCloseWindow2.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				closeWindow2Label.redraw();
			}

			public void focusLost(FocusEvent e) {
				closeWindow2Label.redraw();
			}
		});
		
		closeWindow2Label.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// When the check box has focus, the focus rectangle is drawn around the whole
				// label, since the label shows the wording the box cannot fit.
				if(btnCloseWindow2.isFocusControl()) {
					event.gc.drawFocus (0, 0, closeWindow2Label.getSize().x, closeWindow2Label.getSize().y);
				}
			}
		});
		
		closeWindow2Label.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				// A click on the label does what a click on the box does: it moves focus to the
				// box and flips its state.
				btnCloseWindow2.setFocus();
				btnCloseWindow2.setSelection(!btnCloseWindow2.getSelection());
			}
		});
		
		Label lblNote2 = new Label(groupClose, SWT.WRAP);
		lblNote2.setText(Messages.label_note_accidently_dropped);
		GridData skinGridDataOne = new GridData(GridData.FILL_HORIZONTAL | GridData.BEGINNING);
		// The 15-pixel indent lines the note up roughly with the label's indent above.
		skinGridDataOne.horizontalIndent = 15;
		lblNote2.setLayoutData(skinGridDataOne);
		
		
		
		Label lblWarnMessages = new Label(gStartCall, SWT.WRAP);
		lblWarnMessages.setText(Messages.label_warn_for_events);
		lblWarnMessages.setLayoutData(new GridData());
		
		btnCallAway = new Button(gStartCall, SWT.CHECK);
		btnCallAway.setText(Messages.warn_away);
		btnCallAway.setSelection(TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean(PREF_WARN_AWAY));
		GridData gDataWarnCallAway = new GridData();
		btnCallAway.setLayoutData(gDataWarnCallAway);
		
		btnCallInAMeeting = new Button(gStartCall, SWT.CHECK);
		btnCallInAMeeting.setText(Messages.warn_in_meeting);
		btnCallInAMeeting.setSelection(TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean(PREF_WARN_IN_MEETING));
		GridData gridDataWarnCallInAMeeting = new GridData();
		btnCallInAMeeting.setLayoutData(gridDataWarnCallInAMeeting);
		
		
		// Created only when CommunityAdapter.isAllowTelephony() is true; otherwise btnCallDND
		// stays null.
		if(CommunityAdapter.isAllowTelephony()) {
			btnCallDND = new Button(gStartCall, SWT.CHECK);
			btnCallDND.setText(Messages.warn_dnd);
			btnCallDND.setSelection(TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean(PREF_WARN_DND));
			GridData gDataWarnCallDND = new GridData();
			btnCallDND.setLayoutData(gDataWarnCallDND);
		}
		
		// Created only when CommunityAdapter.isSUTEnabled() is true; otherwise btnCallOnThePhone
		// stays null.
		if(CommunityAdapter.isSUTEnabled()) {
			btnCallOnThePhone = new Button(gStartCall, SWT.CHECK);
			btnCallOnThePhone.setText(Messages.warn_on_phone);
			btnCallOnThePhone.setSelection(TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean(PREF_WARN_ON_PHONE));
			GridData gDataWarnCallOnThePhone = new GridData();
			btnCallOnThePhone.setLayoutData(gDataWarnCallOnThePhone);
		}
		
		
		if (OSUtils.isWin32()) {
			btnWindowAlwaysOnTop = new Button(gDisplay, SWT.CHECK);
			btnWindowAlwaysOnTop
					.setText(Messages.label_bring_callwindow_front);
			btnWindowAlwaysOnTop
					.setSelection(TelephonyUIPlugin.getDefault()
							.getPreferenceStore()
							.getBoolean(PREF_WINDOW_ALWAYSONTOP));
			GridData windowOnTopDataOne = new GridData();
			// Spanning both columns puts this check box on its own row, above the label and combo
			// pair.
			windowOnTopDataOne.horizontalSpan = 2;
			btnWindowAlwaysOnTop.setLayoutData(windowOnTopDataOne);
		}
		
		
		
		Label lblView = new Label(gDisplay, SWT.WRAP);
		lblView.setText(Messages.default_view);
		lblView.setLayoutData(new GridData());
		
		cmbView = new Combo(gDisplay, SWT.READ_ONLY | SWT.DROP_DOWN  | SWT.BORDER);
		cmbView.add(Messages.image_view, 0);
		cmbView.add(Messages.list_view, 1);
		cmbView.setLayoutData(new GridData());
		// The stored integer is used directly as the index. SWT ignores an out-of-range index,
		// which leaves nothing selected.
		cmbView.select(TelephonyUIPlugin.getDefault().getPreferenceStore().getInt(PREF_PARTICIPANT_VIEW));

		// This has to come after every widget above exists, because the list is built from the
		// fields as they stand now.
		TelephonyUIPlugin.getDefault().getManagedPreferenceStore().setEditable( createWidgetPrefList() );

		return base;
	}

	/**
	 * Nothing from the workbench is needed; all setup happens in createContents.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}
	
	@Override
	protected void performDefaults() {
		// Only the widgets change here. The store itself is untouched until performOk runs.
		btnCloseWindow2.setSelection(TelephonyUIPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PREF_CLOSE_WINDOW_2));
		
		btnCallAway.setSelection(TelephonyUIPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PREF_WARN_AWAY));
		btnCallInAMeeting.setSelection(TelephonyUIPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PREF_WARN_IN_MEETING));
		if(btnCallDND != null) {
			btnCallDND.setSelection(TelephonyUIPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PREF_WARN_DND));
		}
		if(btnCallOnThePhone != null) {
			btnCallOnThePhone.setSelection(TelephonyUIPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PREF_WARN_ON_PHONE));
		}
		
		cmbView.select(TelephonyUIPlugin.getDefault().getPreferenceStore().getDefaultInt(PREF_PARTICIPANT_VIEW));
		if(btnWindowAlwaysOnTop != null) {
			btnWindowAlwaysOnTop.setSelection(TelephonyUIPlugin.getDefault().getPreferenceStore().getDefaultBoolean(PREF_WINDOW_ALWAYSONTOP));
		}
	}
	
	@Override
	public boolean performOk() {
		// Each widget's state is written under the same key it was read from in createContents.
		TelephonyUIPlugin.getDefault().getPreferenceStore().setValue(PREF_CLOSE_WINDOW_2, btnCloseWindow2.getSelection());
		TelephonyUIPlugin.getDefault().getPreferenceStore().setValue(PREF_WARN_AWAY, btnCallAway.getSelection());
		TelephonyUIPlugin.getDefault().getPreferenceStore().setValue(PREF_WARN_IN_MEETING, btnCallInAMeeting.getSelection());
		if(btnCallDND != null) {
			TelephonyUIPlugin.getDefault().getPreferenceStore().setValue(PREF_WARN_DND, btnCallDND.getSelection());
		}
		if(btnCallOnThePhone != null) {
			TelephonyUIPlugin.getDefault().getPreferenceStore().setValue(PREF_WARN_ON_PHONE, btnCallOnThePhone.getSelection());
		}
		// If the combo has no selection, -1 is stored.
		TelephonyUIPlugin.getDefault().getPreferenceStore().setValue(PREF_PARTICIPANT_VIEW, cmbView.getSelectionIndex());
		if(btnWindowAlwaysOnTop != null) {
			TelephonyUIPlugin.getDefault().getPreferenceStore().setValue(PREF_WINDOW_ALWAYSONTOP, btnWindowAlwaysOnTop.getSelection());
		}
		

		// Returning true lets the preference dialog accept the page.
		return true;
	}
	
	/**
	 * Builds six widget-key pairs. The DND and on-phone entries take their fields as they are,
	 * which is null when those check boxes were not created.
	 */
	private List<UIPreferencePair> createWidgetPrefList() {
		List<UIPreferencePair> list = new ArrayList<UIPreferencePair>();
		list.add( new UIPreferencePair( btnCloseWindow2,  PREF_CLOSE_WINDOW_2 ) );
		list.add( new UIPreferencePair( btnCallAway,  PREF_WARN_AWAY ) );
		list.add( new UIPreferencePair( btnCallInAMeeting,  PREF_WARN_IN_MEETING ) );
		list.add( new UIPreferencePair( btnCallDND, PREF_WARN_DND ) );
		list.add( new UIPreferencePair( btnCallOnThePhone, PREF_WARN_ON_PHONE ) );
		list.add( new UIPreferencePair( cmbView,  PREF_PARTICIPANT_VIEW ) );

		return list;
		
	}

}
