/*
 * Builds a two-column preference page. The constructor keeps one descriptor for each registry
 * element of EXTENSION_POINT whose page attribute equals the given plugin id. createContents puts
 * the list made by the subclass's createTable on the left, and a wrapping label over a stack of
 * entry controls on the right. Subclasses supply the list widget, fill it and build each entry's
 * controls. Entry objects made through createPreferenceExtension are remembered so beforeClose can
 * reach them.
 */
package com.ibm.collaboration.realtime.ui.prefs;

import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preference page listing contributed entries (extension point
 * com.ibm.collaboration.realtime.ui.preferenceList, entries whose page attribute is this page's id);
 * the selected entry's controls are shown beside the list under its label.
 */
public abstract class PreferenceListPage extends PreferencePage implements IWorkbenchPreferencePage {

	public static final String EXTENSION_POINT = "com.ibm.collaboration.realtime.ui.preferenceList"; //$NON-NLS-1$

	protected final String pluginid;

	protected final boolean showEnabledCheckbox;

	protected PreferenceListDescriptor[] descs;

	protected PreferenceListExtension currentPref;

	protected Label groupLabel;

	protected Composite prefGroup;

	protected StackLayout prefGroupStack;

	private boolean useScrollPage = true;

	private final List<PreferenceListExtension> created = new ArrayList<PreferenceListExtension>();

	protected PreferenceListPage(String pluginId, String title, boolean showEnabledCheckbox) {
		super(title);
		this.pluginid = pluginId;
		this.showEnabledCheckbox = showEnabledCheckbox;
		List<PreferenceListDescriptor> list = new ArrayList<PreferenceListDescriptor>();
		// When no extension registry is available, descs stays empty instead of failing.
		if (Platform.getExtensionRegistry() != null) {
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
				// Calling equals on pluginId skips elements with no page attribute, while a null
				// pluginId would throw here.
				if (pluginId.equals(e.getAttribute("page"))) { //$NON-NLS-1$
					list.add(new PreferenceListDescriptor(e));
				}
			}
		}
		descs = list.toArray(new PreferenceListDescriptor[list.size()]);
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Takes effect only if called before createContents, which reads it once when the page is
	 * built.
	 */
	public void setUseScrollPage(boolean useScrollPage) {
		this.useScrollPage = useScrollPage;
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite top;
		ScrolledPage scrolled = null;
		if (useScrollPage) {
			scrolled = new ScrolledPage(parent);
			top = scrolled.getBody();
		} else {
			top = new Composite(parent, SWT.NONE);
		}
		top.setLayout(new GridLayout(2, false));
		Composite list = new Composite(top, SWT.NONE);
		list.setLayout(new org.eclipse.swt.layout.FillLayout());
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		createTable(list);
		Composite right = new Composite(top, SWT.NONE);
		right.setLayout(new GridLayout(1, false));
		right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		groupLabel = new Label(right, SWT.WRAP);
		groupLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		prefGroup = new Composite(right, SWT.NONE);
		prefGroupStack = new StackLayout();
		prefGroup.setLayout(prefGroupStack);
		prefGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Filled only after groupLabel and prefGroup exist, so populateTable may show an entry's
		// label and controls at once.
		populateTable();
		if (scrolled != null) {
			// Reflowed after filling so the scrolled area sizes to the finished content.
			scrolled.reflow();
			return scrolled;
		}
		return top;
	}

	protected abstract void createTable(Composite parent);

	protected abstract void populateTable();

	protected abstract Control getTableControl();

	protected abstract void createPreferenceControls(PreferenceListExtension pref, Composite parent, boolean enabled);

	protected abstract void savePreferenceValues();

	protected void restoreDefaultPrefs() {
	}

	protected PreferenceListExtension createPreferenceExtension(PreferenceListDescriptor desc) {
		PreferenceListExtension obj = desc.getObject();
		// The descriptor caches its object, so asking again yields the same one; created holds no
		// duplicates, and beforeClose reaches each entry at most once.
		if (obj != null && !created.contains(obj)) {
			created.add(obj);
		}
		return obj;
	}

	protected PreferenceListDescriptor getFirstVisibleDesc() {
		// Skips entries whose class failed to load (null) or that hide themselves, and returns
		// null when none remain, as with no contributions.
		for (PreferenceListDescriptor d : descs) {
			PreferenceListExtension obj = d.getObject();
			if (obj != null && obj.isVisible()) {
				return d;
			}
		}
		return null;
	}

	/** @return the entry's own label, else its descriptor's */
	protected String getLabel(PreferenceListExtension pref, PreferenceListDescriptor desc) {
		String label = pref == null ? null : pref.getLabel();
		if (label == null && desc != null) {
			label = desc.getLabel();
		}
		// Never returns null: with no entry label and no descriptor label the result is the empty
		// string.
		return label == null ? "" : label; //$NON-NLS-1$
	}

	protected void refreshTableItems() {
		if (getTableControl() != null && !getTableControl().isDisposed()) {
			getTableControl().redraw();
		}
	}

	/**
	 * Redraws the whole list whatever entry is given.
	 */
	public void refreshTableItem(PreferenceListExtension preferenceListExtension) {
		refreshTableItems();
	}

	/** tells the entries that want to know that the page closes */
	protected void beforeClose() {
		for (PreferenceListExtension e : created) {
			if (e instanceof PreferenceListExtension2) {
				((PreferenceListExtension2) e).beforeClose();
			}
		}
	}

	@Override
	public boolean performOk() {
		// Values are saved before the superclass result is returned.
		savePreferenceValues();
		return super.performOk();
	}
}
