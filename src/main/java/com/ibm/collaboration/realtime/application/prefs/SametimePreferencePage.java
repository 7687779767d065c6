package com.ibm.collaboration.realtime.application.prefs;

import com.ibm.collaboration.realtime.application.strings.Messages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The default Sametime preference page, showing an informational message.
 */
public class SametimePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * The id is the fully qualified class name, so renaming or moving the class changes it.
	 */
	public static final String PREF_PAGE_ID = SametimePreferencePage.class.getName();

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// do nothing specialized here
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent)
	{
		Composite pane = new Composite(parent, SWT.NONE);
		// The pane takes the parent's background so it blends with the surrounding dialog area.
		pane.setBackground(parent.getBackground());
		GridLayout paneLayout = new GridLayout();
		paneLayout.numColumns = 1;
		paneLayout.verticalSpacing = 15;
		pane.setLayout(paneLayout);
		pane.setLayoutData(new GridData(GridData.FILL_BOTH));

		// SWT.WRAP only wraps when the label gets a fixed width; the width hint below provides it.
		Label text = new Label(pane, SWT.WRAP);
		text.setText(Messages.preferenceMessage);
		text.setBackground(parent.getBackground());
		GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
		textGridData.widthHint = 400; // hard code the width to avoid the label growing / shrinking

		// when the text needs to wrap
		text.setLayoutData(textGridData);

		// The pane is returned as the page's control, so the label is shown inside it.
		return pane;
	}
}
