/*
 * Shows a login dialog that collects a user name and password for a community set up for SAML, can
 * keep them in the credential store, and, unless justForInput is set, gets a SAML token through
 * SAMLLoginHelper. open() builds the dialog and grabs its OK and Cancel buttons. createDialogArea
 * lays out the fields and fills them from any stored credential. okPressed checks the input,
 * writes settings to the CommunityConfig and asks for the token, closing only when that succeeds.
 * While okPressed works, the inputs are disabled under a wait cursor, and every failure path turns
 * them back on.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SAMLLoginDialog extends TitleAreaDialog {

	// Extra characters added to the button label width
	private static final int BUTTON_BUFFER = 2;

	private static final Logger logger = Logger.getLogger(SAMLLoginDialog.class.getPackage().getName());

	private static final String CLAZZ_NAME = SAMLLoginDialog.class.getName();

	/**
	 * Stays null until a non-input-only okPressed gets a token; in input-only mode it is never
	 * set.
	 */
	private String samlToken = null;

	private Text usernameText;

	private Text passwordText;

	private Button persistSelection;

	private CommunityConfig config;

	private Button loginBtn;

	/**
	 * Set in open() alongside loginBtn; changeInputs dereferences both, so it must not run before
	 * open().
	 */
	private Button loginCanelBtn;
	
	/**
	 * When true, okPressed neither asks for nor checks a token, and configureShell adds no
	 * listener that disposes the parent shell.
	 */
	private final boolean justForInput ;

	public String getSAMLToken() {
		return samlToken;
	}

	/**
	 * Constructor
	 *
	 * @param shell
	 *            the parent shell for the dialog.
	 */
	public SAMLLoginDialog(final Shell shell, final CommunityConfig config, final boolean justForInput) {
		super(shell);
		this.config = config;
		this.justForInput = justForInput ; 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#okPressed() verify values and update
	 * the community config object
	 */
	@Override
	protected void okPressed() {
		// Locks the inputs first so nothing can be edited or pressed twice while this runs; each
		// early return below unlocks them again.
		changeInputs(false);

		//verify user input
		if (!validateInputs()) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), Platform.getProduct().getName(),
					Messages.loginErrorMsg_1);
			changeInputs(true);
			return;
		}

		try {
			config.setSavePassword(persistSelection.getSelection());
			final String text = usernameText.getText();
			config.setUsername(text);
			// The store is only touched while unlocked; otherwise the checkbox choice and user
			// name are still saved to config but the password is not.
			if (CredentialStoreUtil.isCredentialStoreUnlocked()) {
				final ICommunityCredential communityCredential = CredentialStoreUtil.getCredentialStoreMgr()
						.getCommunityCredential(config.getId());
				if (persistSelection.getSelection()) {
					// The trimmed password is copied into a char array so it can be zeroed once
					// the credential has been created or updated.
					final char[] cs = passwordText.getText().trim().toCharArray();
					if (communityCredential == null) {
						CredentialStoreUtil.getCredentialStoreMgr().createCommunityCredential(config, text, cs);
					} else {
						CredentialStoreUtil.getCredentialStoreMgr().updateCommunityCredential(config, text, cs);
					}
					CommunityUtil.zeroMemory(cs);
				} else {
					// With remember unchecked, any credential already stored for this community id
					// is deleted.
					if (communityCredential != null) {
						CredentialStoreUtil.getCredentialStoreMgr().deleteCommunityCredential(config.getId());
					}
				}
			}
			
			if ( !justForInput ) {
				samlToken = SAMLLoginHelper.getSAMLToken(getParentShell(), config, false, false, passwordText.getText().trim().toCharArray());
			}
		
			// Runs in both modes, after any token request, so config changes are kept even for
			// input-only use.
			CommunityUtil.getCommunityMgr().updateCommunity(config);
		} catch (Exception e) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), "" //$NON-NLS-1$
					, Messages.loginErrorMsg_2);
			if (!this.getShell().isDisposed()) {
				changeInputs(true);
			}
			return;
		}

		// A null or empty token counts as a failed login, so the dialog stays open for another
		// try.
		if ( !justForInput && ( (samlToken == null) || "".equals(samlToken)) ) {
			if (!this.getShell().isDisposed()) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), Platform.getProduct().getName(),
						Messages.loginErrorMsg_2);
				changeInputs(true);
			}
			return;
		}

		// Reached only on success; closes the dialog with the OK return code.
		super.okPressed();
		return;
	}

	/**
	 * @param state
	 *            true or false
	 *            <p>
	 *            Enables or disables UI input controls.
	 */
	private void changeInputs(boolean state) {
		// A null cursor restores the default cursor for the area.
		getDialogArea().setCursor(state ? null : (Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT)));
		loginBtn.setEnabled(state);
		loginCanelBtn.setEnabled(state);
		usernameText.setEditable(state);
		passwordText.setEditable(state);
		persistSelection.setEnabled(state);
	}

	/**
	 * Test that input values are not empty strings
	 *
	 * @return <code>true</code> if valid, otherwise <code>false</code>
	 */
	private boolean validateInputs() {
		// The user name is compared untrimmed, so " " passes; the password is checked by character
		// count, without reading its text. A null config value also passes, since "".equals(null)
		// is false.
		boolean valid = true;
		if (
			 "".equals(usernameText.getText()) ||
			 passwordText.getCharCount() <= 0 ||
			 "".equals(config.getAuthServerUrl()) ||
			 "".equals(config.getSamlPasswordTag()) ||
			  "".equals(config.getSamlSubmitTag()) ||
			  "".equals(config.getSamlUserNameTag())
			 ) {
			valid = false;
		}
		return valid;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(
	 * org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Platform.getProduct().getName());
		shell.setImage(ImageCache.getImage("images/ST_Logo_32x32.png")); //$NON-NLS-1$
		// Input-only dialogs keep their parent shell alive.
		if (justForInput) {
			return;
		}
		// If user does "X" close button then shutdown after the dialog is
		// disposed
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				getParentShell().dispose();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#createContents(org
	 * .eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control createContents = super.createContents(parent);
		// let's stretch the header title area
		// to cover the entire width
		FormData titleImageLabel = (FormData) this.getTitleImageLabel().getLayoutData();
		// Anchoring the title image at the left edge and detaching its right side lets the banner
		// start at the dialog's left border.
		titleImageLabel.left = new FormAttachment(0, 0);
		titleImageLabel.right = null;

		// Set the banner image used on the dialog
		Image image = null;
		// A missing banner is only logged at INFO; setTitleImage then receives null.
		try {
			image = ImageCache.getImage("images/SAMLLoingBanner.png"); //$NON-NLS-1$
		} catch (Exception e) {
			logger.logp(java.util.logging.Level.INFO, CLAZZ_NAME, "open", //$NON-NLS-1$
					"The Dialog title image is missing.", e); //$NON-NLS-1$
		}
		setTitleImage(image);

		// Now center the dialog
		super.getShell().pack();
		Shell shell = getShell();
		Shell parentShell = getParentShell();
		// Falls back to the active workbench window when the dialog has no parent shell.
		if (parentShell == null) {
			parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		final Point parentLocation = parentShell.getLocation();
		final Point parentSize = parentShell.getSize();
		// For example, a parent at (100,50) sized 800x600 and a 400x300 dialog give
		// x=(800-400)/2+100=300 and y=(600-300)/2+50=200.
		shell.setLocation((parentSize.x - shell.getSize().x) / 2 + parentLocation.x,
				(parentSize.y - shell.getSize().y) / 2 + parentLocation.y);
		return createContents;
	}

	@Override
	protected final Control createDialogArea(final Composite parent) {

		int labelHeight = 10;
		int indent = 5;

		// define information area
		final Composite rowContainer = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 40;
		layout.verticalSpacing = 2;
		layout.marginTop = labelHeight;
		rowContainer.setLayout(layout);
		rowContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// add information sections in label
		final Label promptText = new Label(rowContainer, SWT.WRAP);
		promptText.setText(Messages.loginPrompt);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Hints the prompt to its unwrapped text width so the packed dialog grows wide enough for
		// the whole prompt.
		gd.widthHint = promptText.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		promptText.setLayoutData(gd);

		String idpServer = null;
		// Shows only the host part of the auth server URL; a malformed URL prints a stack trace
		// and the server label is left out.
		try {
			URL url = new URL(config.getAuthServerUrl());
			idpServer = NLS.bind(Messages.IDP_Server, url.getHost());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (idpServer != null) {
			final Label serverURL = new Label(rowContainer, SWT.WRAP);
			serverURL.setText(idpServer);
			GridData data = new GridData();
			data.verticalIndent = indent;
			serverURL.setLayoutData(data);
		}
		Label label = new Label(rowContainer, SWT.NONE);
		label.setText(Messages.userName);
		GridData data = new GridData();
		data.verticalIndent = indent;
		label.setLayoutData(data);
		usernameText = new Text(rowContainer, SWT.BORDER);
		usernameText.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		// Esc in either text field cancels and closes the dialog.
		Listener escListener = new Listener() {
			public void handleEvent(Event e) {
				if (e.keyCode == SWT.ESC) {
					setReturnCode(CANCEL);
					close();
				}
			}
		};
		usernameText.addListener(SWT.KeyDown, escListener);

		Label plabel = new Label(rowContainer, SWT.NONE);
		plabel.setText(Messages.passWord);
		passwordText = new Text(rowContainer, SWT.PASSWORD | SWT.BORDER);
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		passwordText.addListener(SWT.KeyDown, escListener);
		// On dispose, the trimmed text is copied, zeroed and written back, so the field ends up
		// holding only zero characters.
		passwordText.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(final Event event) {
				final char[] cs = passwordText.getText().trim().toCharArray();
				CommunityUtil.zeroMemory(cs);
				passwordText.setTextChars(cs);
			}
		});

		persistSelection = new Button(rowContainer, SWT.CHECK);
		persistSelection.setText(Messages.rememberMe);
		GridData pgd = new GridData(SWT.END);
		pgd.verticalIndent = indent * 2;
		persistSelection.setLayoutData(pgd);

		rowContainer.pack();

		//Set persistSelection
		try {
			boolean selection = config.savePassword();
			persistSelection.setSelection(selection);

			ICommunityCredential communityCredential = null;
			// Fields are prefilled only when save-password is on and the store is unlocked.
			if (selection && CredentialStoreUtil.isCredentialStoreUnlocked()) {
				communityCredential = CredentialStoreUtil.getCredentialStoreMgr()
						.getCommunityCredential(config.getId());
			}
			if (communityCredential != null) {
				if (communityCredential.getUsername() != null) {
					usernameText.setText(communityCredential.getUsername());
				}

				if (communityCredential.getKey() != null) {
					// The stored key goes through removeEncryptedFlag and then SAMLLoginHelper.de
					// before it is placed in the field.
					passwordText.setText(
							new String(SAMLLoginHelper.de(SAMLLoginHelper.removeEncryptedFlag(communityCredential.getKey()))));
				}
			}

			// Auto-login forces remember on and disables the checkbox, so the user cannot turn it
			// off.
			if(config.getSamlAutoLogin()) {
				persistSelection.setSelection(true);
				persistSelection.setEnabled(false);
			}

		} catch (CredentialStoreException e) {
			e.printStackTrace();
		}

		return rowContainer;
	}

	/*
	 * (non-Javadoc) The dialog is opened
	 * 
	 * @see org.eclipse.jface.window.Window#open()
	 */
	@Override
	public int open() {
		setHelpAvailable(false);
		// The buttons exist only after create(), so they must be fetched here; super.open() then
		// reuses the shell already created.
		create();
		// Change the text on the dialog buttons to our text
		loginBtn = getButton(IDialogConstants.OK_ID);
		// Only the OK label is replaced; Cancel keeps its default text.
		loginBtn.setText(Messages.loginBtn);
		loginCanelBtn = getButton(IDialogConstants.CANCEL_ID);
		return super.open();

	}

	@Override
	protected void setButtonLayoutData(Button button) {
		// Adjust the layout of the buttons.
		final GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// Each button is at least 61 horizontal dialog units wide.
		final int buttonWidth = 61;
		int widthHint = convertHorizontalDLUsToPixels(buttonWidth);
		// This runs while the buttons are created, before open() renames OK, so the width is sized
		// for the later login label plus BUTTON_BUFFER characters; a 6-character label gives room
		// for 8.
		if (button.getText().equals(IDialogConstants.OK_LABEL)) {
			widthHint = Math.max(widthHint, convertWidthInCharsToPixels(Messages.loginBtn.length() + BUTTON_BUFFER));
		} else if (button.getText().equals(IDialogConstants.CANCEL_LABEL)) {
			widthHint = Math.max(widthHint, convertWidthInCharsToPixels(button.getText().length() + BUTTON_BUFFER));
		}
		// Takes the larger of the hint and the button's natural width, then adds 20 pixels of
		// padding.
		data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x) + 20;
		button.setLayoutData(data);
	}
}
