package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A simple input dialog for soliciting an input string from the user.
 * <p>
 * This concrete dialog class can be instantiated as is, or further subclassed
 * as required.
 * </p>
 */
public class CustomInputDialog extends Dialog {
	/**
	 * The title of the dialog.
	 */
	private String title;
	/**
	 * The message to display.
	 */
	private String message;
	/**
	 * The input value; the empty string by default.
	 */
	private String value = "";//$NON-NLS-1$
	/**
	 * The input validator, or <code>null</code> if none.
	 */
	private IInputValidator validator;
	/**
	 * Input text widget.
	 */
	private Text text;
	/**
	 * Error message text widget.
	 */
	private Text errorMessageText;
	/**
	 * Error message string.
	 */
	private String errorMessage;
	private Composite titleComposite;
	private Font titleFont;
	private Color bckColor;
	private String okButtonText;
	private Image[] icons;
	private Label messageLabel;

	/**
	 * Creates an input dialog with OK and Cancel buttons. Note that the dialog
	 * will have no visual representation (no widgets) until it is told to open.
	 * <p>
	 * Note that the <code>open</code> method blocks for input dialogs.
	 * </p>
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param dialogTitle
	 *            the dialog title
	 * @param dialogMessage
	 *            the dialog message
	 * @param initialValue
	 *            the initial input value, or <code>null</code> if none
	 *            (equivalent to the empty string)
	 * @param okButtonText
	 *            the label of the OK button
	 * @param validatorArg
	 *            an input validator, or <code>null</code> if none
	 * @param icons
	 *            the shell images, or <code>null</code> if none
	 */
	public CustomInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
			String okButtonText, IInputValidator validatorArg, Image[] icons) {
		super(parentShell);
		this.title = dialogTitle;
		this.message = dialogMessage;
		this.okButtonText = okButtonText;
		this.icons = icons;
		// The title font is created once per dialog and used in paint for the title string.
		FontData fd = new FontData("Arial", 13, SWT.BOLD);
		this.titleFont = new Font(Display.getDefault(), fd);
		if (initialValue == null)
			value = "";//$NON-NLS-1$
		else
			value = initialValue;
		this.validator = validatorArg;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Cancel or close leaves value null, so getValue returns null for a dismissed dialog and
		// the entered text only after OK.
		if (buttonId == IDialogConstants.OK_ID) {
			value = text.getText();
		} else {
			value = null;
		}
		super.buttonPressed(buttonId);
	}

	/*
	 * (non-Javadoc) Method declared on Window.
	 */
	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.productName);
		// Shell background and INHERIT_DEFAULT are set before super.configureShell so child
		// controls inherit the light grey.
		shell.setBackground(BCSActionUtil.getAccessibleBackgroundColor(shell, new Color(Display.getCurrent(), 238, 238,
				238)));
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		super.configureShell(shell);
		if (icons != null)
			shell.setImages(icons);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seeorg.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, okButtonText, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		// do this here because setting the text will set enablement on the ok
		// button
		text.setFocus();
		// Setting the text fires the modify listener, which validates and sets OK enablement; the
		// buttons must already exist for that.
		if (value != null) {
			text.setText(value);
			text.selectAll();
		}

	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// create composite
		Composite composite = (Composite) super.createDialogArea(parent);
		bckColor = BCSActionUtil.getAccessibleBackgroundColor(composite, new Color(Display.getCurrent(), 255, 255, 255));

		composite.setBackground(bckColor);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		titleComposite = new Composite(composite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd.heightHint = 30;
		// The height hint is recomputed from the message label below once that label exists; the
		// values set here are overwritten.
		gd.heightHint = BCSActionUtil.getPanelHeight(titleComposite, this.title);

		// create message
		messageLabel = new Label(composite, SWT.WRAP);
		messageLabel.setText(message);
		GridData data = new GridData();
		data.horizontalIndent = 10;
		data.verticalIndent = 10;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		messageLabel.setLayoutData(data);
		messageLabel.setFont(parent.getFont());
		// Title panel height comes from the message label and title, so the gradient band drawn in
		// paint matches this height.
		gd.heightHint = BCSActionUtil.getPanelHeight(messageLabel, this.title);
		titleComposite.setLayoutData(gd);

		text = new Text(composite, getInputTextStyle());
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.horizontalAlignment = SWT.LEFT;
		// Fixed input width of 413 pixels; FILL_HORIZONTAL is overridden by the left alignment and
		// no extra grab.
		gd1.widthHint = 413;
		gd1.verticalAlignment = GridData.CENTER;
		gd1.grabExcessHorizontalSpace = false;
		gd1.horizontalIndent = 10;
		gd1.verticalIndent = 5;
		text.setLayoutData(gd1);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});
		titleComposite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});

		// create error message area
		errorMessageText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		errorMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errorMessageText.setBackground(errorMessageText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Applies any error message set before the widgets existed.
		setErrorMessage(errorMessage);

		return composite;

	}

	/**
	 * Returns the string typed into this input dialog.
	 * 
	 * @return the input string
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Validates the input.
	 * <p>
	 * The default implementation of this framework method delegates the request
	 * to the supplied input validator object; if it finds the input invalid,
	 * the error message is displayed in the dialog's message line. This hook
	 * method is called whenever the text changes in the input field.
	 * </p>
	 */
	protected void validateInput() {
		String errorMessage = null;
		if (validator != null) {
			errorMessage = validator.isValid(text.getText());
		}
		setErrorMessage(errorMessage);
	}

	/**
	 * Sets or clears the error message. If not <code>null</code>, the OK button
	 * is disabled.
	 * 
	 * @param errorMessage
	 *            the error message, or <code>null</code> to clear
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			// With no error a blank two-line text keeps the area's height reserved so the layout
			// does not jump.
			errorMessageText.setText(errorMessage == null ? " \n " //$NON-NLS-1$
					: errorMessage);
			// A message of only whitespace hides the error area, yet a non-null one still disables
			// OK below.
			boolean hasError = errorMessage != null
					&& (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
			errorMessageText.setEnabled(hasError);
			errorMessageText.setVisible(hasError);
			errorMessageText.getParent().update();
			// Access the ok button by id, in case clients have overridden button
			// creation.
			Control button = getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(errorMessage == null);
			}
		}
	}

	/**
	 * Returns the style bits for the input text widget.
	 */
	protected int getInputTextStyle() {
		return SWT.SINGLE | SWT.BORDER;
	}

	public void paint(PaintEvent evt) {
		Composite panel = (Composite) evt.getSource();
		Rectangle panelArea = panel.getClientArea();
		int mt = 6;
		int ml = 10;
		// h matches the height hint given to the title panel, so the gradient covers the whole
		// band.
		int h = BCSActionUtil.getPanelHeight(messageLabel, title);

		int my = 10;
		int mx = 10;
		my = mt;
		mx = ml;

		Color oForeground = evt.gc.getForeground();
		Color oBackground = evt.gc.getBackground();

		evt.gc.setForeground(new Color(Display.getCurrent(), 70, 70, 70));
		evt.gc.setBackground(new Color(Display.getCurrent(), 17, 17, 17));

		// Vertical gradient from dark grey at the top to near black at the bottom, across the
		// panel width.
		evt.gc.fillGradientRectangle(0, 0, panelArea.width, h, true);
		evt.gc.setForeground(oForeground);
		evt.gc.setBackground(oBackground);

		evt.gc.setFont(titleFont);
		evt.gc.setForeground(new Color(Display.getCurrent(), 255, 255, 255));
		// White title text drawn at 10,6 with a transparent background over the gradient.
		evt.gc.drawString(title, mx, my, true);
		evt.gc.setForeground(oForeground);
		evt.gc.setFont(panel.getFont());

	}
}
