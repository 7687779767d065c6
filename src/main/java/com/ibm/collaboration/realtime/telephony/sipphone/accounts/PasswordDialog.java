/*
 * Shows a modal JFace dialog with a masked password field and a remember-password checkbox above
 * an OK/Cancel button bar. When either button is pressed, buttonPressed copies the typed
 * characters and the checkbox state into fields before close() disposes the widgets. This is why
 * getPassword and isRememberPassword can still be read after open() returns.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.accounts;

import com.ibm.collaboration.realtime.telephony.sipphone.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Displays a JFace dialog in order to collect a password from the user.
 */
class PasswordDialog extends Dialog
{
    private Text _textboxPassword;
    private Button _checkboxPassword;
    /**
     * Set only in buttonPressed: the typed characters on OK, null on Cancel; it keeps its default
     * null if the shell closes without a button press.
     */
    private char[] _password;
    /**
     * Captured for both OK and Cancel, so a caller can read the choice even after the user
     * cancelled.
     */
    private boolean _rememberPassword;

    protected PasswordDialog(Shell parent)
    {
        super(parent);
    }

    /**
     * Returns the stored array itself, not a copy, so clearing it also clears the dialog's field.
     */
    protected char[] getPassword()
    {
        return _password;
    }

    protected boolean isRememberPassword()
    {
        return _rememberPassword;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.dialogPasswordShellTitle); // $NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // The form layout replaces the superclass layout on this composite. Each control below is
        // placed relative to the message label or the text box.
        Composite composite = (Composite) super.createDialogArea(parent);

        // See createButtonsForButtonBar() to see how to customize the button bar.

        composite.setLayout(new FormLayout());

        Label labelMessage = new Label(composite, SWT.WRAP);
        FormData fd_labelMessage = new FormData();
        fd_labelMessage.top = new FormAttachment(0, 22);
        fd_labelMessage.left = new FormAttachment(0, 29);
        labelMessage.setLayoutData(fd_labelMessage);
        labelMessage.setText(Messages.dialogPasswordMessage);

        Label labelTextbox = new Label(composite, SWT.NONE);
        FormData fd_labelTextbox = new FormData();
        fd_labelTextbox.top = new FormAttachment(labelMessage, 20);
        fd_labelTextbox.left = new FormAttachment(labelMessage, 0, SWT.LEFT);
        labelTextbox.setLayoutData(fd_labelTextbox);
        labelTextbox.setText(Messages.dialogPasswordTextbox);

        // The field runs from 6 pixels right of its label to the message label's right edge, so
        // the wrapped message sets the field's width.
        _textboxPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        FormData gd_textboxPassword = new FormData();
        gd_textboxPassword.right = new FormAttachment(labelMessage, 0, SWT.RIGHT);
        gd_textboxPassword.left = new FormAttachment(labelTextbox, 6);
        gd_textboxPassword.top = new FormAttachment(labelMessage, 17);
        _textboxPassword.setLayoutData(gd_textboxPassword);

        // The checkbox top sits 9 pixels below the text box and its bottom 25 pixels below the
        // text box bottom, which gives it about 16 pixels of height.
        _checkboxPassword = new Button(composite, SWT.CHECK);
        FormData fd_checkboxPassword = new FormData();
        fd_checkboxPassword.bottom = new FormAttachment(_textboxPassword, 25, SWT.BOTTOM);
        fd_checkboxPassword.top = new FormAttachment(_textboxPassword, 9);
        fd_checkboxPassword.left = new FormAttachment(_textboxPassword, 0, SWT.LEFT);
        _checkboxPassword.setLayoutData(fd_checkboxPassword);
        _checkboxPassword.setText(Messages.prefPageRememberPassword);

        return composite;
    }

    /**
     * Overridden to customize the button bar.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Overridden to set desired initial size of the shell.
     */
    @Override
    protected Point getInitialSize()
    {
        // Uses a fixed 500 by 230 pixel shell instead of a size computed from the content.
        return new Point(500, 230);
    }

    /*
     * Reads the password information before the widgets are disposed by close().
     */
    @Override
    protected void buttonPressed(int buttonId)
    {
        if (buttonId == IDialogConstants.OK_ID)
        {
            // getTextChars returns a char array rather than a String, so the secret can be
            // overwritten once it has been used.
            _password = _textboxPassword.getTextChars();
            setReturnCode(OK);
        }
        else
        {
            _password = null;
            setReturnCode(CANCEL);
        }
        // Read on every path, including Cancel, because close() below disposes the checkbox.
        _rememberPassword = _checkboxPassword.getSelection();

        // initiate disposal of the shell associated with this dialog
        close();
    }
}
