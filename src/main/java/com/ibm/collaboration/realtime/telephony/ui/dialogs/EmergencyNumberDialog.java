/*
 * Shows a warning before a call to an emergency number: a system warning icon beside a wrapped,
 * enlarged message, with a single acknowledge button. createDialogArea creates the message font,
 * and okPressed disposes it before closing.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Warning Dialog that is displayed if the user attempts to make a call to an emergency phone
 * number.
 */
public class EmergencyNumberDialog extends Dialog {
	
	/**
	 * Created in createDialogArea and owned by this dialog; null until the area is built.
	 */
	private Font msgFont = null;

	/**
	 * Construct a new EmergencyNumberDialog
	 * 
	 * @param parentShell
	 *            the parent shell
	 */
	public EmergencyNumberDialog(Shell parentShell) {
		super(parentShell);
		// Replaces the default shell style bits with CLOSE alone.
		setShellStyle(SWT.CLOSE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Dialog.configureShell(Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.emergency_phone_number_warning_title);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Dialog.createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button; pressing it runs okPressed.
		createButton(parent, IDialogConstants.OK_ID, Messages.emergency_phone_number_warning_button_label, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Dialog.createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		composite.setBackground(parent.getBackground());
		
		FontData fontdata = parent.getFont().getFontData()[0];
		// The parent font's first FontData is the template; its height becomes 24 points in high
		// contrast and 12 otherwise.
		fontdata.setHeight(SwtUtils.usingHighContrast() ? 24 : 12);		
		// The dialog created this font, so it must dispose it itself.
		msgFont = new Font(Display.getDefault(), fontdata);

		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.marginHeight = 20;
		gl.marginWidth = 20;		
		gl.horizontalSpacing = 20;
		composite.setLayout(gl);		
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridData gd = new GridData();		
		Label iconLabel = new Label(composite, SWT.NONE);
		// System images are shared by the display and are not disposed here.
		iconLabel.setImage(Display.getDefault().getSystemImage(SWT.ICON_WARNING));
		iconLabel.setLayoutData(gd);
				
		Label messageLabel = new Label(composite, SWT.WRAP);
		messageLabel.setFont(msgFont);
		messageLabel.setText(Messages.emergency_phone_number_warning);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// The width hint makes the label wrap; it doubles in high contrast along with the font.
		gd.widthHint = SwtUtils.usingHighContrast() ? 600 : 300;
		messageLabel.setLayoutData(gd);
		
		composite.pack();
		return composite;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see Dialog.okPressed()
	 */
	@Override
	protected void okPressed() {	
		
		// dispose font
		if ( !msgFont.isDisposed() ) {
			// The isDisposed check keeps the font from being disposed twice.
			msgFont.dispose();
		}

		this.close();
	}

}
