package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Standard class for displaying an informative message as a dialog box.
 */
public class CustomMessageDialog extends Dialog {
	private Font titleFont;
	private Font messageFont;
	private String wizardTitle;
	private boolean cancelButton;
	private String message;
	private String okButtonText;
	private Label messageLabel;

	/**
	 * Creates an Alert Message.
	 * 
	 * @param parentShell
	 *            such as the active window.
	 * @param dialogTitle
	 *            is the title of this dialog box.
	 * @param dialogMessage
	 *            for the Alert message.
	 * @param okButtonText
	 *            the label of the "ok" button.
	 * @param cancelButton
	 *            if set to true you'll get both an "ok" and a "cancel" (or
	 *            "no") button.
	 */
	public CustomMessageDialog(Shell parentShell, String dialogTitle, String dialogMessage, String okButtonText,
			boolean cancelButton) {
		super(parentShell);
		this.wizardTitle = dialogTitle;
		this.message = dialogMessage;
		this.cancelButton = cancelButton;
		this.okButtonText = okButtonText;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @seeorg.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.
	 * Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// create message
		parent.setBackground(BCSActionUtil.getAccessibleBackgroundColor(parent, new Color(Display.getCurrent(), 238,
				238, 238)));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		Composite composite = (Composite) super.createDialogArea(parent);
		// Same colour as the input dialog body, but checked for accessibility against parent
		// rather than composite.
		composite.setBackground(BCSActionUtil.getAccessibleBackgroundColor(parent, new Color(Display.getCurrent(), 255,
				255, 255)));

		GridLayout layout = (GridLayout) composite.getLayout();
		layout.marginBottom = 10;
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		Composite titleComposite = new Composite(composite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		titleComposite.setLayoutData(gd);

		Composite messageComposite = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.marginBottom = 10;
		layout.marginWidth = 10;
		layout.marginHeight = 0;
		messageComposite.setLayout(layout);
		// Message font is 10 point, raised to 14 on Mac.
		int fontSize = 10;
		if (OSUtils.isMac()) {
			fontSize = 14;

		}
		messageLabel = new Label(messageComposite, SWT.WRAP);
		FontData fd = new FontData("Arial", fontSize, SWT.NORMAL);
		messageFont = new Font(Display.getDefault(), fd);
		messageLabel.setFont(messageFont);
		// Message width is fixed at 400 pixels so long messages wrap rather than widen the dialog.
		GridData messageData = new GridData(SWT.LEFT, GridData.CENTER, false, true, 1, 1);
		messageData.widthHint = 400;
		messageLabel.setLayoutData(messageData);
		messageLabel.setText(message);
		// the title panel is as high as the title needs next to the message
		gd.heightHint = BCSActionUtil.getPanelHeight(messageLabel, wizardTitle);
		titleComposite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});
		titleComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (titleFont != null)
					titleFont.dispose();
				messageFont.dispose();
			}
		});
		return composite;
	}

	/**
	 * Creates the OK button and, if a cancel button was requested, a "No"
	 * button when the OK label is "Yes", otherwise a "Cancel" button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, okButtonText, true);
		// A cancel button reads "No" only when the OK label equals the standard "Yes" label;
		// okButtonText must not be null.
		if (cancelButton && okButtonText.equals(IDialogConstants.YES_LABEL)) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.NO_LABEL, false);
		} else if (cancelButton && !okButtonText.equals(IDialogConstants.YES_LABEL)) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}

	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.productName);
	}

	public void paint(PaintEvent evt) {
		Composite panel = (Composite) evt.getSource();
		Rectangle panelArea = panel.getClientArea();

		int ml = 10;
		int mt = 6;
		int h = BCSActionUtil.getPanelHeight(messageLabel, wizardTitle);
		int my = 10;
		int mx = 10;
		my = mt;
		mx = ml;
		// The title font is made on the first paint, reused afterwards and disposed with the dialog.
		if (titleFont == null) {
			FontData fd = new FontData("Arial", 13, SWT.BOLD);
			titleFont = new Font(Display.getDefault(), fd);
		}
		Color oForeground = evt.gc.getForeground();
		Color oBackground = evt.gc.getBackground();

		evt.gc.setForeground(new Color(Display.getCurrent(), 70, 70, 70));
		evt.gc.setBackground(new Color(Display.getCurrent(), 17, 17, 17));

		// The title band is painted as a vertical gradient up to height h, then the original
		// colours are restored before drawing the title.
		evt.gc.fillGradientRectangle(0, 0, panelArea.width, h, true);
		evt.gc.setForeground(oForeground);
		evt.gc.setBackground(oBackground);

		evt.gc.setFont(titleFont);
		evt.gc.setForeground(new Color(Display.getCurrent(), 255, 255, 255));
		evt.gc.drawString(wizardTitle, mx, my, true);
		evt.gc.setForeground(oForeground);
		evt.gc.setFont(panel.getFont());

	}
}
