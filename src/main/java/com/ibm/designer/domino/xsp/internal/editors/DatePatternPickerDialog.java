/*
 * Lets the user pick a named date style from a list and see the pattern it yields for a chosen
 * language; in date-entry mode it also turns a typed date into XMI text. Callers pass the style
 * names through setDateFormat before open. refreshListViewer loads those names and selects the
 * first one. Each selection updates the sample through getSample, which maps the name to a
 * DateTime format token and resolves it for the combo's language and the default time zone. With
 * returnDatePattern false an extra group holds a date field prefilled from the constructor's XMI
 * value, and okPressed parses that field with the sample pattern.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.util.DateTime;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.util.XMIConverter;
import com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DatePatternPickerDialog extends AbstractDesignDomainDialog {

	/**
	 * Format tokens passed to DateTime.getFormatString; changeSelectedControlFormat only ever
	 * produces SHORT_DATE, LONG_DATE, FULL_DATE and MEDIUM_DATE.
	 */
	public static final String SHORT_DATE = "<date>";
	public static final String LONG_DATE = "<long date>";
	public static final String FULL_DATE = "<full>";
	public static final String MEDIUM_DATE = "<medium>";
	public static final String SHORT_TIME = "<time>";
	public static final String LONG_TIME = "<long time>";
	public static final String SHORT_DATETIME = "<date and time>";
	public static final String LONG_DATETIME = "<long date and time>";

	private ListViewer _listViewer;
	/**
	 * Selected style name, such as "long"; this name, not the mapped token, is what
	 * getSelectedDateFormat returns.
	 */
	private String _selectedControl;
	private Text sampleText;
	private Text dateText;
	private Combo localeButton;
	/**
	 * Style names from setDateFormat; while it is still null the list shows no entries.
	 */
	private String[] types = null;
	/**
	 * When true the dialog only picks a style; when false it also collects a date.
	 */
	private boolean returnDatePattern = false;

	private Group optionsBottomGroup;
	private Group optionsGroup;
	private Composite rightPanel;
	/**
	 * XMI date built in okPressed; it stays null unless a non-empty date field was parsed there.
	 */
	private String xmiDate = null;
	/**
	 * Incoming XMI date text, used only to prefill the date field.
	 */
	private String _dialogValue = null;

	public DatePatternPickerDialog(Shell parentShell, boolean returnDatePattern,
			String xmiDate) {
		super(parentShell);
		this.returnDatePattern = returnDatePattern;
		_dialogValue = xmiDate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog#fillClientArea
	 * (org.eclipse.swt.widgets.Composite)
	 */
	protected void fillClientArea(Composite parent) {

		Composite leftPanel = new Composite(parent, SWT.NONE);
		leftPanel.setLayout(new GridLayout());
		// This local Group hides the types field; refreshListViewer reads the style names from the
		// field itself.
		Group types = new Group(leftPanel, SWT.NONE);
		GridLayout groupsLayout = new GridLayout(1, true);

		types.setText(ResourceHandler.getString("DatePatternPickerDialog.SelectDateFormat"));
		types.setLayout(groupsLayout);

		_listViewer = new ListViewer(types, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);

		_listViewer.setContentProvider(new IStructuredContentProvider() {

			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof String[])
					return (String[]) inputElement;
				return new Object[0];
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

		});
		_listViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof String)
					return element.toString();
				return super.getText(element);
			}
		});

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		_listViewer.getControl().setLayoutData(data);

		_listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				onElementSelected(event.getSelection());
			}
		});

		// RIGHT PANEL
		rightPanel = new Composite(parent, SWT.NONE);
		rightPanel.setLayout(new GridLayout());

		optionsGroup = new Group(rightPanel, SWT.NONE);
		GridLayout groupsLayout1 = new GridLayout(2, true);

		optionsGroup.setText(ResourceHandler.getString("DatePatternPickerDialog.SelectLocale"));
		optionsGroup.setLayout(groupsLayout1);
		optionsGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));

		new Label(optionsGroup, SWT.NONE).setText("Select Locale");

		// Filled with ISO 639 language codes, and the code equal to the default locale's language,
		// ignoring case, is preselected; an English default locale selects "en".
		localeButton = createSelectFormatButton(optionsGroup, SWT.DROP_DOWN | SWT.READ_ONLY,
				null);
		String[] languages = Locale.getISOLanguages();
		for (int i = 0; i < languages.length; i++) {
			localeButton.add(languages[i]);
			if (languages[i].equalsIgnoreCase(Locale.getDefault()
					.getLanguage())) {
				localeButton.select(i);
			}
		}
		// Changing the language only recomputes the sample; the stored style name stays the same.
		localeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sampleText.setText(getSample());
			}
		});

		new Label(optionsGroup, SWT.NONE).setText("Sample Display");

		sampleText = new Text(optionsGroup, SWT.NONE);
		GridData gridData1 = new GridData();
		gridData1.widthHint = 100;
		sampleText.setLayoutData(gridData1);
		sampleText.setEditable(false);

		// RIGHT BOTTOM PANEL
		if (!returnDatePattern) {
			optionsBottomGroup = new Group(rightPanel, SWT.NONE);
			GridLayout groupsLayout2 = new GridLayout(2, true);

			optionsBottomGroup.setText(ResourceHandler.getString("DatePatternPickerDialog.EnterDate"));
			optionsBottomGroup.setLayout(groupsLayout2);

			new Label(optionsBottomGroup, SWT.NONE)
					.setText("Please Enter a Date in Selected Format");
			dateText = new Text(optionsBottomGroup, SWT.NONE);
			dateText.setLayoutData(new GridData(GridData.FILL_BOTH));
			// A missing or unreadable XMI value leaves the field empty; otherwise the field shows
			// the date in DateTime's default formatting.
			Date extractXMIDate = extractXMIDate();
			if (extractXMIDate!=null)
				dateText.setText(DateTime.formatDateTime(extractXMIDate));
		}

		// This call must come after sampleText is created, because selecting the first style
		// writes the sample.
		refreshListViewer(0);
		setMessage(ResourceHandler.getString("DatePatternPickerDialog.SelectaDateFormat"));
	}

	/**
	 * Converts _dialogValue from XMI to a Date through its millisecond value; null, empty or
	 * unparsable text gives null.
	 */
	private Date extractXMIDate() {
		Date dt = null;
		if(_dialogValue!=null && _dialogValue.length()>0)
			try {
				dt = new Date( XMIConverter.readXMIDate(_dialogValue) );
			} catch (XMLException e) {
				dt = null;
			}
		return dt;
	}

	/**
	 * The Locale is built from the combo's language code alone. The returned pattern is shown as
	 * the sample and is reused by okPressed as a SimpleDateFormat pattern.
	 */
	protected String getSample() {
		Locale locale = new Locale(localeButton.getText());
		TimeZone defaultTimeZone = TimeZone.getDefault();
		return DateTime.getFormatString(
				changeSelectedControlFormat(_selectedControl), locale,
				defaultTimeZone);

	}

	/**
	 * Maps names ignoring case: "short" and "default" both give SHORT_DATE, while "full", "long"
	 * and "medium" give their own tokens. Any other name gives null.
	 */
	protected String changeSelectedControlFormat(String formatName) {

		if (formatName.equalsIgnoreCase("short")) {
			return SHORT_DATE;
		} else if (formatName.equalsIgnoreCase("full")) {
			return FULL_DATE;
		} else if (formatName.equalsIgnoreCase("long")) {
			return LONG_DATE;
		} else if (formatName.equalsIgnoreCase("medium")) {
			return MEDIUM_DATE;
		} else if (formatName.equalsIgnoreCase("default")) {
			return SHORT_DATE;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog#performDialogOperation
	 * (org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected boolean performDialogOperation(IProgressMonitor monitor) {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog#validateDialog()
	 */
	protected void validateDialog() {
		super.validateDialog();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog#getDialogTitle
	 * ()
	 */
	protected String getDialogTitle() {
		return "Date Format";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#open()
	 */
	public int open() {
		return super.open();
	}

	/**
	 * Replaces the list input with the types field and selects index select; a negative index only
	 * reloads the list.
	 */
	private void refreshListViewer(int select) {
		_listViewer.setInput(types);
		if (select >= 0) {
			_listViewer.getList().select(select);
			onElementSelected(_listViewer.getSelection());

		}

	}

	/**
	 * A selection that is empty or not a string keeps the previous name, but the sample is still
	 * recomputed.
	 */
	private void onElementSelected(ISelection selection) {

		Object selected = selection == null ? null
				: ((IStructuredSelection) selection).getFirstElement();
		if (selected instanceof String) {
			_selectedControl = (String) selected;
		}
		sampleText.setText(getSample());
		if (_bDialogWidgetInitialized) {
			validateDialog();
		}
	}

	public String getSelectedDateFormat() {
		if (_selectedControl != null) {
			return _selectedControl;
		} else {
			return null;
		}
	}

	public String getSelectedDate() {
		if (xmiDate != null) {
			return xmiDate;
		} else {
			return null;
		}
	}

	/**
	 * Keeps the given array itself, not a copy; it must be called before open for the list to have
	 * entries.
	 */
	public void setDateFormat(String[] datePatterns) {
		types = new String[datePatterns.length];
		types = datePatterns;
	}

	private Combo createSelectFormatButton(Composite parent, int style,
			String defaultFormat) {
		Combo selectFormatButton = new Combo(parent, style);
		selectFormatButton.select(0);
		return selectFormatButton;
	}

	/**
	 * In date-entry mode a non-empty date is parsed with the current sample pattern and converted
	 * by XMIConverter.composeDate. A ParseException shows its message and keeps the dialog open. A
	 * NumberFormatException is ignored and the dialog closes with xmiDate as it was. An empty
	 * field closes the dialog with getSelectedDate returning null.
	 */
	protected void okPressed() {
		if(!returnDatePattern) {
			try {
				if(dateText.getText()!=null && dateText.getText().length()>0 )
					xmiDate = XMIConverter.composeDate(new SimpleDateFormat(
							getSample()).parse(dateText.getText()).getTime());
			} catch (NumberFormatException e) {

			} catch (ParseException e) {
				setMessage(e.getLocalizedMessage());
				return;
			}
		}
		super.okPressed();
	}
}
