/*
 * Builds a preference page that lists the call diagnostics contributed as extensions, each in its
 * own collapsible section whose header carries a state icon, plus optional buttons for reset,
 * problem reporting, help and pulling settings from a URL. init loads the icons and drops the
 * Default and Apply buttons before createContents builds the scrolled form. createContents must
 * run before any button handler, because those handlers reflow _scrolledForm. Each diagnostic
 * fills its section through a CallDiagnosticsHandler that receives this page, the form and the
 * section widgets. Support email and settings come from plugin preferences, optionally by
 * downloading a properties file.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Call Diagnostics Preference Page used for troubleshooting
 * 
 */
public class CallDiagnosticsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Toolkit from which widgets are created
	 */
	private FormToolkit _toolkit;

	/**
	 * Scrolled form for Diagnostics
	 */
	private ScrolledForm _scrolledForm;

	/**
	 * Icon shown for a diagnostic in OK state
	 */
	private Image _imageOK;

	/**
	 * Icon shown for a diagnostic in warning state
	 */
	private Image _imageWarning;

	/**
	 * Icon shown for a diagnostic in error state
	 */
	private Image _imageError;

	/**
	 * Shared by all instances; failures to fetch remote properties are logged as SEVERE, and
	 * failures inside a diagnostic as WARNING.
	 */
	private static final Logger _logger = Logger.getLogger(CallDiagnosticsPreferencePage.class.getName());

	/**
	 * Page ID used both to unfilter this page and to open it in the workbench preferences.
	 */
	private static final String DIAGNOSTICS_PREFS_ID = "com.ibm.collaboration.realtime.telephony.sut.diagnostics.CallDiagnosticsPreferencePage"; //$NON-NLS-1$

	private static final String TELEPHONY_PREFS_ID = "com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyAudioVideoPreferencePage"; //$NON-NLS-1$

	/**
	 * Icon paths are resolved against the Activator's plugin through ImageCache.
	 */
	private static final String IMAGE_OK = "images/iconOK.gif"; //$NON-NLS-1$

	private static final String IMAGE_WARNING = "images/iconWarning.gif"; //$NON-NLS-1$

	private static final String IMAGE_ERROR = "images/iconError.gif"; //$NON-NLS-1$


	/**
	 * Shows the Call Diagnostics preference page
	 */
	public static void showPreferences() {
		// The telephony audio/video page is unfiltered only when it is currently filtered, whereas
		// this page is always unfiltered before it is opened by ID.
		WorkbenchAdapter workbenchAdapter = WorkbenchAdapter.getInstance();
		if (workbenchAdapter.isPreferencePageFiltered(TELEPHONY_PREFS_ID)) {
			workbenchAdapter.unfilterPreferencePage(TELEPHONY_PREFS_ID);
		}
		workbenchAdapter.unfilterPreferencePage(DIAGNOSTICS_PREFS_ID);
		WorkbenchAdapter.showPreferences(DIAGNOSTICS_PREFS_ID);
	}


	public void init(IWorkbench workbench) {
		_imageOK = ImageCache.getImage(Activator.getDefault(), IMAGE_OK);
		_imageWarning = ImageCache.getImage(Activator.getDefault(), IMAGE_WARNING);
		_imageError = ImageCache.getImage(Activator.getDefault(), IMAGE_ERROR);
		// JFace requires this before the page control is created, so it belongs in init rather
		// than createContents.
		super.noDefaultAndApplyButton();
	}


	@Override
	protected Control createContents(Composite parent) {

		// FillLayout lets the scrolled form take the whole bordered area; FILL_BOTH relies on the
		// parent using a GridLayout.
		Composite composite = new Composite(parent, SWT.BORDER);
		FillLayout layout = new FillLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Display display = parent.getDisplay();
		_toolkit = new FormToolkit(display);
		_scrolledForm = _toolkit.createScrolledForm(composite);

		// One column, so the diagnostic sections stack vertically in extension order.
		GridLayout gridLayout = new GridLayout(1, false);
		_scrolledForm.getBody().setLayout(gridLayout);

		// Diagnostics that report themselves invisible are skipped inside createCallDiagnostic, so
		// they produce no section.
		for (CallDiagnosticElement diag : Activator.getDefault().getExtensions()) {
			createCallDiagnostic(_scrolledForm, diag);
		}

		return composite;
	}


	/**
	 * Five columns are reserved, one for each button this method can add, whether or not the
	 * optional ones end up being created.
	 */
	@Override
	protected void contributeButtons(Composite parent) {
		((GridLayout) parent.getLayout()).numColumns += 5;

		Button button = new Button(parent, SWT.FLAT);
		button.setText(Messages.labelReset);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reset comes before refresh so the recomputed states start from cleared values;
				// reflow(true) then resizes sections whose contents changed.
				CallDiagnosticsHandler.resetAllDiagnostics();
				CallDiagnosticsHandler.refreshAllDiagnostics();
				_scrolledForm.reflow(true);
			}
		});

		// The problem-report button appears only when both supportHeader and supportUrl are
		// non-empty.
		String support = Activator.getDefault().getPref("supportHeader"); //$NON-NLS-1$
		String url = Activator.getDefault().getPref("supportUrl"); //$NON-NLS-1$
		if (support != null && support.length() != 0 && url != null && url.length() != 0) {
			button = new Button(parent, SWT.FLAT);
			button.setText(Messages.labelCreateTicket);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					CallDiagnosticsHandler.createProblemTicket();
				}
			});
		}

		// The mail button appears only when a support address resolves; a URL-based setting that
		// fails to resolve hides it.
		String supportEmail = CallDiagnosticsHandler.getSupportEmail();
		if (supportEmail != null && supportEmail.length() != 0) {
			button = new Button(parent, SWT.FLAT);
			button.setText(Messages.labelMailProblem);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The mail subject carries the current time, for example "Call Diagnostics - "
					// followed by the dateTimeFormat output.
					CallDiagnosticsHandler.mailProblemReport("Call Diagnostics - " + BaseCallDiagnostic.dateTimeFormat.format(new Date())); //$NON-NLS-1$
				}
			});
		}

		// helpUrl is captured when the button is built, but helpHeader is read again at each
		// click.
		final String helpUrl = Activator.getDefault().getPref("helpUrl"); //$NON-NLS-1$
		if (helpUrl != null && helpUrl.length() != 0) {
			button = new Button(parent, SWT.FLAT);
			button.setText(Messages.labelHelp);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ExplorerWindow.launchBrowser(Activator.getDefault().getPref("helpHeader"), helpUrl); //$NON-NLS-1$
				}
			});
		}

		// settingsUrl here only decides whether the button exists; updatePreferences reads the
		// preference again when clicked.
		final String settingsUrl = Activator.getDefault().getPref("settingsUrl"); //$NON-NLS-1$
		if (settingsUrl != null && settingsUrl.length() != 0) {
			button = new Button(parent, SWT.FLAT);
			button.setText(Messages.labelUpdatePrefs);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updatePreferences();
				}
			});
		}
	}


	/**
	 * Returns the support email address
	 */
	static String getSupportEmail() {
		String supportEmail = Activator.getDefault().getPref("supportEmail"); //$NON-NLS-1$
		if (supportEmail != null && supportEmail.length() != 0) {
			// Possible to obtain email from URL using domain of community
			if (supportEmail.startsWith("http")) { //$NON-NLS-1$
				try {
					CommunityInternal telephonyCommunity = CommunityAdapter.getTelephonyCommunity();
					// Uses the local person of the telephony community when there is one,
					// otherwise the default local person.
					String contactId = ((telephonyCommunity != null) ? PeopleUtil.getLocalPerson(telephonyCommunity) : PeopleUtil.getLocalPerson()).getContactId();
					if (contactId.contains("@")) { //$NON-NLS-1$
						// The domain is everything after the first "@" in the contact ID.
						String domain = contactId.substring(contactId.indexOf("@") + 1); //$NON-NLS-1$
						URL emailURL = new URL(supportEmail);
						Properties emailProperties = new Properties();
						emailProperties.load(emailURL.openStream());
						supportEmail = emailProperties.getProperty(domain);
					} else {
						supportEmail = null;
					}
				} catch (Exception e) {
					_logger.log(Level.SEVERE, "Unable to load support email addresses from: " + supportEmail, e); //$NON-NLS-1$
					// Any failure, including a bad URL or an unreadable stream, is logged and
					// yields null rather than the URL text.
					supportEmail = null;
				}
			}
			return supportEmail;
		}

		return null;
	}


	/**
	 * Updates preferences based on listing in URL
	 */
	private void updatePreferences() {
		Activator activator = Activator.getDefault();
		String settingsUrl = activator.getPref("settingsUrl"); //$NON-NLS-1$
		// Each key in the downloaded file overwrites the stored preference of the same name. A
		// failure partway through leaves earlier keys stored but skips the save.
		if (settingsUrl != null && settingsUrl.length() > 0) {
			try {
				URL url = new URL(settingsUrl);
				Properties prefs = new Properties();
				prefs.load(url.openStream());
				String key;
				Enumeration<?> keys = prefs.keys();

				while (keys.hasMoreElements()) {
					key = keys.nextElement().toString();
					activator.storePref(key, prefs.getProperty(key));
				}
				((IPersistentPreferenceStore) activator.getPreferenceStore()).save();
				CallDiagnosticsHandler.refreshAllDiagnostics();
				_scrolledForm.reflow(true);
			} catch (Exception e) {
				_logger.log(Level.SEVERE, "Unable to load preferences from: " + settingsUrl, e); //$NON-NLS-1$
			}
		}
	}


	/**
	 * Creates an Expandable Composite and content composite for the given element.
	 */
	private void createCallDiagnostic(final ScrolledForm scrolledForm, CallDiagnosticElement element) {
		CallDiagnostic callDiagnostic = element.getCallDiagnostic();
		// Invisible diagnostics return before any widget is created, so they leave no trace in the
		// form.
		if (!callDiagnostic.isVisible()) {
			return;
		}
		ExpandableComposite expComp = _toolkit.createExpandableComposite(scrolledForm.getBody(), ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT);
		expComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite contents = _toolkit.createComposite(expComp, SWT.NONE);
		FillLayout layout = new FillLayout();
		// The one-pixel margins let the gray background show as a thin border around the
		// diagnostic's content.
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		contents.setLayout(layout);
		contents.setBackground(scrolledForm.getDisplay().getSystemColor(SWT.COLOR_GRAY));

		try {
			// A diagnostic that throws here is logged, and its section is still added with a label
			// and state icon.
			callDiagnostic.createContents(new CallDiagnosticsHandler(this, scrolledForm, expComp, contents));
		} catch (Exception e) {
			_logger.log(Level.WARNING, "Unable to create contents for call diagnostic: " + element.getLabel(), e); //$NON-NLS-1$
		}

		expComp.setText(element.getLabel());
		// The state icon is computed once, here, from the diagnostic's current state.
		expComp.setTextClient(createTextClient(expComp, callDiagnostic));
		expComp.setClient(contents);
		// Expanding or collapsing changes the section height, so the form is reflowed to update
		// its size and scrollbars.
		expComp.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				scrolledForm.reflow(true);
			}
		});
	}


	/**
	 * Create the label at the right of the expandable composite
	 */
	Control createTextClient(ExpandableComposite parent, CallDiagnostic call) {
		// Maps the diagnostic state to an icon: 1 gives OK, 2 warning and 3 error. Zero and any
		// other value leave no image. If the state query throws, the label is still returned
		// without an image.
		Label textClient = new Label(parent, SWT.NONE);

		try {
			// States: 0 = none, 1 = OK, 2 = warning, 3 = error
			switch (call.getDiagnosticState()) {
			case 1:
				textClient.setImage(_imageOK);
				break;
			case 2:
				textClient.setImage(_imageWarning);
				break;
			case 3:
				textClient.setImage(_imageError);
				break;
			case 0:
			default:
				textClient.setImage(null);
				break;
			}
		} catch (Exception e) {
			_logger.log(Level.WARNING, "Unable to compute state for call diagnostic", e); //$NON-NLS-1$
		}

		return textClient;
	}


	/**
	 * Collects a time-stamped header and every diagnostic's dump into an in-memory log. It then
	 * shows the text in a resizable dialog with Close and Copy buttons.
	 */
	private void dumpDiagnostics() {
		final InMemoryLogger logger = new InMemoryLogger();
		DumpUtil.dump(logger, "Call Diagnostics - " + BaseCallDiagnostic.dateTimeFormat.format(new Date())); //$NON-NLS-1$
		CallDiagnosticsHandler.dumpAllDiagnostics(logger);

		String[] buttons = {Messages.closeButton, Messages.copyButton};
		FontData fontdata = new FontData("Courier New", 10, SWT.NORMAL); //$NON-NLS-1$
		// The font is created here and disposed after open returns. MessageDialog blocks by
		// default, so the text widget using the font is already gone by then.
		final Font font = new Font(Display.getCurrent(), fontdata);

		// The message is empty because createMessageArea replaces it with a scrollable, read-only
		// text area.
		MessageDialog messageDialog = new MessageDialog(null, Messages.titleDumpResult, null, "", MessageDialog.INFORMATION, buttons, 0) { //$NON-NLS-1$
			@Override
			protected Control createMessageArea(Composite parent) {
				GridData gridData = new GridData(GridData.FILL_BOTH);
				gridData.widthHint = 500;
				gridData.heightHint = 400;

				Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
				text.setText(logger.getText());
				text.setEditable(false);
				text.setLayoutData(gridData);
				text.setFont(font);
				return text;
			}


			@Override
			protected int getShellStyle() {
				// Adds RESIZE so the user can enlarge the 500x400 text area.
				return super.getShellStyle() | SWT.RESIZE;
			}


			@Override
			protected void buttonPressed(int buttonId) {
				// Index 0 is Close and ends the dialog. Index 1, Copy, puts the log text on the
				// clipboard as plain text and keeps the dialog open.
				if (buttonId == 0) {
					setReturnCode(buttonId);
					close();
				} else {
					Clipboard clipboard = new Clipboard(Display.getCurrent());
					clipboard.setContents(new Object[] { logger.getText() }, new Transfer[] { TextTransfer.getInstance() });
				}
			}
		};
		messageDialog.open();
		font.dispose();
	}

}
