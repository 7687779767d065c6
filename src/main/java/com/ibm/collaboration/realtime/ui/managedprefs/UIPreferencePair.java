package com.ibm.collaboration.realtime.ui.managedprefs;

import org.eclipse.swt.widgets.Control;

/**
 * A preference page's input widget and the key of the preference it sets.
 */
public class UIPreferencePair {

	private final Control inputWidget;

	private final String preferenceKey;

	/**
	 * Both are kept as given; the widget is not watched or disposed here.
	 */
	public UIPreferencePair(Control inputWidget, String preferenceKey) {
		this.inputWidget = inputWidget;
		this.preferenceKey = preferenceKey;
	}

	public Control getInputWidget() {
		return inputWidget;
	}

	public String getPreferenceKey() {
		return preferenceKey;
	}
}
