package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * This class is responsible for creating and maintaining the optional fields
 * associated with a conferencing service for the user interface.
 */
public class ConfOptions {
	
	/**
	 * Slot i of the text and label arrays is option index i in ConferenceSettings; all loops
	 * assume exactly four slots.
	 */
	private final Text[] _option_txt = new Text[4];
	
	private final Label[] _option_label = new Label[4];
	
	/**
	 * Recomputed by initValues; stays 0 until settings are set, so applySettings and isDirty do
	 * nothing before that.
	 */
	private int _option_count = 0;
	
	private static final String REQ_MARK = "* ";
	
	private ConferenceSettings _confSettings;
	
	private Composite _comp;

	/**
	 * Constructs a class for managing UI option field per conferencing service
	 * @param comp The Composite
	 */
	public ConfOptions(Composite comp) {
		this._comp = comp;
		// The 2-column grid pairs each label with its text field, one option per row.
		Composite composite = new Composite(comp, SWT.NONE);
		composite.setLayout(new GridLayout(2,false));
		GridData GData = new GridData();
		GData.grabExcessHorizontalSpace = true;
		GData.grabExcessVerticalSpace = true;
		GData.horizontalAlignment = SWT.FILL;
		GData.verticalAlignment = SWT.FILL;
		composite.setLayoutData(GData);

		for (int nOpt = 0; nOpt < 4; nOpt++) {
			_option_label[nOpt] = new Label(composite, SWT.NONE);
			GridData GridData2 = new GridData();
			_option_label[nOpt].setLayoutData(GridData2);

			_option_txt[nOpt] = new Text(composite, SWT.BORDER);
			GridData GridData3 = new GridData();
			GridData3.horizontalAlignment = SWT.FILL;
			GridData3.grabExcessHorizontalSpace = true;
			_option_txt[nOpt].setLayoutData(GridData3);
		}
		
	}

	/**
	 * Determine if any option is enabled for this service.
	 */
	public boolean hasOptions() {
		return (_option_count > 0);
	}

	/**
	 * In case of cancel, do nothing.
	 */
	public void cancel() throws TelephonyServiceException {
		// If User presses cancel button just do nothing. New settings were not
		// yet changed.
	}

	/**
	 * Applies the values of the enabled option fields to the conference
	 * settings.
	 */
	public void applySettings() {
		if (hasOptions()) {

			for (int nOpt = 0; nOpt < 4; nOpt++) {

				if (_confSettings.isOptionEnabled(nOpt)) {
					_confSettings.setOptionValue(nOpt, _option_txt[nOpt].getText());
				}
			}
			
			

		}
	}

	/**
	 * Determine if any enabled option field differs from its stored value.
	 * @return true if at least one enabled option field has been changed
	 */
	boolean isDirty() {
		if (hasOptions()) {

			for (int nOpt = 0; nOpt < 4; nOpt++) {

				if (_confSettings.isOptionEnabled(nOpt)) {

					String oldOptionValue = getOptionValue(nOpt);
					// Compared with the same fallback value initValues showed, so an untouched
					// field shown from preferences is not reported as dirty.
					if (!(_option_txt[nOpt].getText().equals(oldOptionValue))) {
						return true;
					}
				}
			}
			
			return false;

		}
		return false;
	}

	/**
	 * Empty or null settings values fall back to the stored preference, which is keyed by a
	 * 1-based option number (slot 0 reads option 1). Never returns null, so isDirty can compare
	 * with equals.
	 */
	private String getOptionValue(int nOpt) {
		String optionValue = _confSettings.getOptionValue(nOpt);
		if (optionValue == null || optionValue.length() == 0) {
			optionValue = Preferences.getOption(nOpt+1, _confSettings.getServiceProviderId());
		}
		return optionValue == null ? "" : optionValue;
	}

	/**
	 * Init values of the option controls from the conference settings.
	 * If the settings hold a value, use this value. If not, fall back to
	 * the value stored in the preferences.
	 */
	void initValues() {
		// Reset first, because the settings may have changed and a different set of options may
		// now be enabled.
		_option_count = 0;
		for (int i = 0; i < 4; i++) {

			boolean isOptionEnabled = _confSettings.isOptionEnabled(i);
			setVisibility(_option_label[i], isOptionEnabled);
			setVisibility(_option_txt[i], isOptionEnabled);
			if (isOptionEnabled) {
				_option_count++;
				_option_txt[i].setEnabled(true);
				String optionValue = getOptionValue(i);

				_option_txt[i].setText(optionValue);
				String optionLabel = _confSettings.getOptionLabel(i);
				// A required option always gets a label, even when getOptionLabel returns null; an
				// optional one keeps its old label text in that case.
				if (_confSettings.isOptionRequired(i)) {
					optionLabel = REQ_MARK + optionLabel;
					_option_label[i].setText(optionLabel);
				} else {
					if (optionLabel != null) {
						_option_label[i].setText(optionLabel);
					}
				}
			}
		}

		// Without the IM service the option fields cannot be edited
		if (!CommunityAdapter.isImServiceAvailable()) {
			for (int i = 0; i < 4; i++) {
				_option_txt[i].setEnabled(false);
			}

		}
	}

	public ConferenceSettings getConfSettings() {
		return _confSettings;
	}

	/**
	 * Must be called before applySettings or isDirty, which dereference the settings without a
	 * null check.
	 */
	public void setConfSettings(ConferenceSettings confSettings) {
		this._confSettings = confSettings;
		initValues();
		// Hides the whole panel when no option is enabled; layout must run again for the exclude
		// flags to take effect.
		setVisibility(_comp, hasOptions());
		_comp.layout();
	}

	/**
	 * Setting exclude as well as visibility stops hidden controls from leaving an empty gap in the
	 * grid.
	 */
	private void setVisibility(Control control, boolean b) {
		control.setVisible(b);
		GridData gridData = (GridData) control.getLayoutData();
		if (gridData != null) {
			gridData.exclude = !b;
		}
	}

}
