package com.ibm.designer.domino.preferences;

import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.ibm.commons.util.StringUtil;

/**
 * Binds one control of a preference page to a designer preference: a check box or radio button
 * (boolean), a text (number or string) or a combo whose items stand for the given codes. The page
 * loads it from the preference manager and saves it back, telling the listeners when asked to.
 */
public class PreferenceWidget {

	protected DominoPreferenceManager prefMgr;
	protected String preferenceKey;
	protected Map<String, Object> extraProps;

	private Control widget;
	private Label label;
	private String[] codes;
	/**
	 * The full int range means no range, and validate checks a text only when setRange narrowed
	 * it.
	 */
	private int minValue = Integer.MIN_VALUE;
	private int maxValue = Integer.MAX_VALUE;
	private boolean notify;
	private int notifyType;

	protected PreferenceWidget() {
	}

	public PreferenceWidget(Control widget, String preferenceKey) {
		this.widget = widget;
		this.preferenceKey = preferenceKey;
		this.prefMgr = DominoPreferenceManager.getInstance();
	}

	public Object getWidget() {
		return widget;
	}

	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	public String getPreferenceKey() {
		return preferenceKey;
	}

	/** The values stored for the items of a combo, in item order. */
	public void setCodes(String[] codes) {
		this.codes = codes;
	}

	public void setRange(int min, int max) {
		this.minValue = min;
		this.maxValue = max;
	}

	/** With notify set, saving a changed value tells the preference listeners with this type. */
	public void setNotify(boolean notify, int type) {
		this.notify = notify;
		this.notifyType = type;
	}

	protected boolean isTrue(String value) {
		return StringUtil.isTrueValue(value);
	}

	/** Shows the stored value (or the default one) in the control. */
	public void load(boolean useDefault) {
		// A missing value loads as an empty string.
		String value = StringUtil.getNonNullString(prefMgr.getValue(preferenceKey, useDefault));
		if (widget instanceof Button) {
			((Button) widget).setSelection(isTrue(value));
		} else if (widget instanceof Text) {
			((Text) widget).setText(value);
		} else if (widget instanceof Combo) {
			Combo combo = (Combo) widget;
			int index = -1;
			// With duplicate codes, the last matching item is selected. No match clears the
			// combo's selection.
			for (int i = 0; codes != null && i < codes.length; i++) {
				if (codes[i].equals(value)) {
					index = i;
				}
			}
			if (index >= 0) {
				combo.select(index);
			} else {
				combo.deselectAll();
			}
		}
	}

	/** The control's value as it is stored. */
	protected String getWidgetStringValue() {
		if (widget instanceof Button) {
			return Boolean.toString(((Button) widget).getSelection());
		}
		if (widget instanceof Combo) {
			int index = ((Combo) widget).getSelectionIndex();
			// No selection, or no code for it, stores null, which removes the key.
			return codes != null && index >= 0 && index < codes.length ? codes[index] : null;
		}
		if (widget instanceof Text) {
			// The text is trimmed, so "  5 " is stored as "5".
			return ((Text) widget).getText().trim();
		}
		return null;
	}

	/**
	 * An error message when the control's value cannot be stored (a number out of its range), else
	 * null.
	 */
	public String validate() {
		if (widget instanceof Text && (minValue != Integer.MIN_VALUE || maxValue != Integer.MAX_VALUE)) {
			String v = getWidgetStringValue();
			try {
				// An empty or non-numeric text fails here and gets the same range message.
				int n = Integer.parseInt(v);
				if (n >= minValue && n <= maxValue) {
					return null;
				}
			} catch (NumberFormatException e) {
				// reported below
			}
			return StringUtil.format("\"{0}\": a number from {1} to {2}", v, minValue, maxValue); //$NON-NLS-1$
		}
		return null;
	}

	/** Stores the control's value when it changed. */
	public void save() {
		String value = getWidgetStringValue();
		String old = prefMgr.getValue(preferenceKey, false);
		// The old value comes from getValue, which is the default when nothing is set. Keeping the
		// default therefore writes nothing and tells no listener.
		if (!StringUtil.equals(value, old)) {
			prefMgr.setValue(preferenceKey, value, notify, notifyType, extraProps);
		}
	}
}
