/* Stand-in for the client platform's font preference page (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.internal.preferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The client's font preference page: the UI font size, stored as "fontsize" (an index into
 * SIZES) in the com.ibm.rcp.ui instance preferences.
 */
public class FontsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	public static final String NODE = "com.ibm.rcp.ui";
	public static final String KEY = "fontsize";
	public static final String[] SIZES = { "Smaller", "Normal", "Larger", "Largest" };

	private final List<FontsizeChangedListener> listeners = new CopyOnWriteArrayList<FontsizeChangedListener>();
	private Combo combo;

	public void init(IWorkbench workbench) {
	}

	public void addFontsizeChangedListener(FontsizeChangedListener l) {
		listeners.add(l);
	}

	protected Control createContents(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		new Label(c, SWT.NONE).setText("Font size:");
		combo = new Combo(c, SWT.READ_ONLY);
		combo.setItems(SIZES);
		combo.select(InstanceScope.INSTANCE.getNode(NODE).getInt(KEY, 1));
		combo.addListener(SWT.Selection, e -> {
			for (FontsizeChangedListener l : listeners)
				l.fontsizeChanged(combo.getSelectionIndex());
		});
		return c;
	}

	protected void performDefaults() {
		if (combo != null)
			combo.select(1);
		super.performDefaults();
	}

	public boolean performOk() {
		if (combo != null && !combo.isDisposed()) {
			InstanceScope.INSTANCE.getNode(NODE).putInt(KEY, combo.getSelectionIndex());
			try {
				InstanceScope.INSTANCE.getNode(NODE).flush();
			} catch (BackingStoreException e) {
				return false;
			}
		}
		return super.performOk();
	}
}
