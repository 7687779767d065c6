package com.ibm.designer.domino.preferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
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

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.controls.custom.CustomComposite;

/**
 * Base of the designer's preference pages. A page builds its controls in createPageContents on
 * pageComposite, mostly through addField, which binds each control to a key of the
 * DominoPreferenceManager; OK stores the bound values, Restore Defaults shows the defaults.
 */
public abstract class DominoPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/** Field types of addField. */
	public static final int TYPE_BOOLEAN = 0, TYPE_STRING = 1, TYPE_INTEGER = 2, TYPE_CHOICE = 5;

	protected Composite pageComposite;
	/**
	 * Holds every bound widget in the order added. performOk validates them all before saving any.
	 */
	private final List<PreferenceWidget> widgets = new ArrayList<PreferenceWidget>();

	public void init(IWorkbench workbench) {
	}

	protected abstract void createPageContents();

	@Override
	protected Control createContents(Composite parent) {
		pageComposite = new Composite(parent, SWT.NONE);
		// The page lays its content out in a single column.
		pageComposite.setLayout(SWTLayoutUtils.createLayoutNoMarginDefaultSpacing(1));
		pageComposite.setLayoutData(SWTLayoutUtils.createGDFill());
		// pageComposite is set before the page builds, so each field added in createPageContents
		// loads its value at once.
		createPageContents();
		return pageComposite;
	}

	protected Group createGroup(String text) {
		Group group = new Group(pageComposite, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
		return group;
	}

	protected CustomComposite createChildComposite(Group group) {
		// Two columns indented 20 pixels fit a label and its control on each row.
		return createChildComposite(group, 2, 20);
	}

	/** A composite of the given columns inside a group, indented by the given pixels. */
	protected CustomComposite createChildComposite(Group group, int columns, int indent) {
		// The id counts the group's children made so far. It is "pref.child.0" while the group is
		// still empty.
		CustomComposite c = new CustomComposite(group, SWT.NONE, "pref.child." + group.getChildren().length); //$NON-NLS-1$
		c.setLayout(SWTLayoutUtils.createLayoutNoMarginDefaultSpacing(columns));
		GridData gd = SWTLayoutUtils.createGDFillHorizontal();
		gd.horizontalIndent = indent;
		c.setLayoutData(gd);
		return c;
	}

	/** A label with the text in the composite. */
	protected Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}

	/** Enables or disables a composite and all the controls in it. */
	protected void enableControls(Composite composite, boolean enabled) {
		composite.setEnabled(enabled);
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Composites nested at any depth are walked, so no control inside is left out.
			if (children[i] instanceof Composite) {
				enableControls((Composite) children[i], enabled);
			} else {
				children[i].setEnabled(enabled);
			}
		}
	}

	protected PreferenceWidget addField(String key, String label, int type, Composite parent) {
		return addField(key, label, type, parent, null, null);
	}

	/** An integer field whose value must lie in [min, max]. */
	protected PreferenceWidget addField(String key, String label, int type, Composite parent, int min, int max) {
		// Only this overload sets a range. validate treats the full int range as no range.
		PreferenceWidget w = addField(key, label, type, parent, null, null);
		w.setRange(min, max);
		return w;
	}

	/**
	 * Adds a control bound to a preference key: a check box (TYPE_BOOLEAN), a text (TYPE_STRING,
	 * TYPE_INTEGER) or a read-only combo of the labels storing the codes (TYPE_CHOICE).
	 */
	protected PreferenceWidget addField(String key, String label, int type, Composite parent, String[] labels, String[] codes) {
		Control control;
		Label l = null;
		// A check box carries its own text, so it gets no separate label and getLabel returns
		// null.
		if (type == TYPE_BOOLEAN) {
			Button b = new Button(parent, SWT.CHECK);
			b.setText(label);
			control = b;
		} else {
			l = new Label(parent, SWT.NONE);
			l.setText(label);
			if (type == TYPE_CHOICE) {
				Combo combo = new Combo(parent, SWT.READ_ONLY);
				if (labels != null) {
					combo.setItems(labels);
				}
				control = combo;
			} else {
				control = new Text(parent, SWT.BORDER);
			}
		}
		// A check box spans every column of a grid, for example the whole two-column row of
		// createChildComposite, since it has no label beside it.
		if (parent.getLayout() instanceof GridLayout && type == TYPE_BOOLEAN) {
			GridData gd = new GridData();
			gd.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
			control.setLayoutData(gd);
		}
		PreferenceWidget w = new PreferenceWidget(control, key);
		w.setLabel(l);
		w.setCodes(codes);
		savePreferenceWidget(w);
		return w;
	}

	/** Keeps a widget so that it is loaded, stored and reset with the page. */
	protected void savePreferenceWidget(PreferenceWidget widget) {
		widgets.add(widget);
		// The value loads at once only when the page's composite exists and is not disposed.
		if (pageComposite != null && !pageComposite.isDisposed()) {
			widget.load(false);
		}
	}

	@Override
	public boolean performOk() {
		// Every widget is checked before any is saved, so one out-of-range number stores nothing
		// and keeps the page open.
		for (PreferenceWidget w : widgets) {
			String error = w.validate();
			if (error != null) {
				setErrorMessage(error);
				return false;
			}
		}
		// Clears an error left by an earlier failed OK.
		setErrorMessage(null);
		for (PreferenceWidget w : widgets) {
			w.save();
		}
		return true;
	}

	@Override
	protected void performDefaults() {
		for (PreferenceWidget w : widgets) {
			// This only shows the defaults. They are stored when OK saves them as changed values.
			w.load(true);
		}
		super.performDefaults();
	}
}
