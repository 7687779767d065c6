package com.ibm.collaboration.realtime.telephony.sipphone.accounts;

import com.ibm.collaboration.realtime.ui.DisplayLoop;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Wrapper to hide the concurrency logic of showing a dialog to retrieve the password.
 */
class PasswordDialogHandler
{
    /**
     * Holds the most recently opened dialog; each showPasswordDialog call replaces it.
     */
    private PasswordDialog _dialog;

    /**
     * syncExec blocks the caller until the dialog's open() returns, because a JFace Dialog blocks
     * on open by default.
     */
    protected void showPasswordDialog()
    {
        // Run the dialog in the UI thread and wait until it has been closed.
        DisplayLoop.getDisplay().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                _dialog = new PasswordDialog(shell);
                _dialog.open();
            }
        });
    }

    protected char[] getPasswordFromDialog()
    {
        // Null before the first showPasswordDialog call.
        if (_dialog != null)
        {
            return _dialog.getPassword();
        }
        return null;
    }

    protected PasswordDialog getPasswordDialog()
    {
        return _dialog;
    }
}
