/*
 * Shows SWT and JFace dialogs on the current display and builds status objects for error dialogs.
 * The icon-specific boxes all go through showMessageBox, which parents the box on the active shell
 * or, when there is none, on the display's first shell. The other dialogs parent directly on the
 * active shell. createMessagesStatus returns a multi-status that collects MessageStatus children
 * for passing to showErrorDialog.
 */
package com.ibm.xsp.rcp.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Useful utilities for dialogs.
 * <p>
 * </p>
 *
 * @noextend This class is not intended to be subclassed by clients.
 */
public class DialogUtils {
    
    /**
     * Show a message box with a message and title. 
     * @param title Title for the message box 
     * @param message Message for the message box
     * @param style Style of the message box
     * @return Index of the selected message box button
     */
    static public int showMessageBox(
        String title, String message, int style)
    {
        // Display.getCurrent returns the display of the calling thread, so these methods must run
        // on the UI thread.
        Display display = Display.getCurrent();
        Shell shell = display.getActiveShell();
        if (shell == null) {
            Shell[] shells = display.getShells();
            shell = shells[0];
        }
        MessageBox mb = new MessageBox (shell, style);
        mb.setText (title);
        mb.setMessage (message);
        // Blocks until the box is closed and returns the SWT id of the pressed button, e.g.
        // SWT.OK.
        return mb.open();
    }

    static public int showErrorDialog(String title, String message, IStatus status) {
    	return ErrorDialog.openError(Display.getCurrent().getActiveShell(), title, message,  status);
    }
    static public boolean showConfirmBox(String title, String message) {
    	return MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), title, message);
    }
    static public int showErrorBox(String title, String message) {
        return showMessageBox(title, message, SWT.ICON_ERROR);
    }
    static public int showInformationBox(String title, String message) {
        return showMessageBox(title, message, SWT.ICON_INFORMATION);
    }
    static public int showQuestionBox(String title, String message) {
        return showMessageBox(title, message, SWT.ICON_QUESTION);
    }
    static public int showWarningBox(String title, String message) {
        return showMessageBox(title, message, SWT.ICON_WARNING);
    }
    static public int showWorkingBox(String title, String message) {
        return showMessageBox(title, message, SWT.ICON_WORKING);
    }

    static public int showAlertBox(String title, String message) {
        // Uses the same warning icon as showWarningBox.
        return showMessageBox(title, message, SWT.ICON_WARNING);
    }

    static public String showInputDialog(String title, String message, String initialValue) {
    	InputDialog inputDialog = new InputDialog(Display.getCurrent().getActiveShell(), title, message, initialValue, null/*IInputValidator*/);
    	// Cancel or close returns null instead of the typed text. No validator is installed, so
    	// any text is accepted.
    	if(inputDialog.open() == Window.OK) { 
    		return inputDialog.getValue();
    	}
    	return null;
    }

    static public MessagesStatus createMessagesStatus(String title) {
    	return new MessagesStatus(title);
    }
    
    /**
     * Parent status built from a reason text. Its children, in the order added, carry the
     * individual messages and severities.
     */
    public static class MessagesStatus implements IStatus {
    	private List _messages;
    	private String _reason;
    	MessagesStatus(String reason) {
    		_reason = reason;
    		_messages = new ArrayList();
    	}
		public void addMessage(String message, int severity) {
			_messages.add(new MessageStatus(message, severity));
		}
		public IStatus[] getChildren() {
			return (IStatus[]) _messages.toArray(new IStatus[_messages.size()]);
		}

		public int getCode() {
			return 0;
		}

		public Throwable getException() {
			return null;
		}

		public String getMessage() {
			return _reason;
		}

		public String getPlugin() {
			return null;
		}

		public int getSeverity() {
			// Reports severity 0, the IStatus.OK value, while isOK answers false and matches
			// answers true for any severity.
			return 0;
		}

		public boolean isMultiStatus() {
			return true;
		}

		public boolean isOK() {
			return false;
		}

		public boolean matches(int severity) {
			return true;
		}
    }
    
    static class MessageStatus implements IStatus {
    	private String _message;
    	private int _severity;
    	/**
    	 * Shared empty child array, since a single message has no children.
    	 */
    	static final IStatus[] NO_STATUS = new MessageStatus[0];
    	
    	MessageStatus(String m, int s) {
    		_message = m;
    		_severity = s;
    	}
    	public IStatus[] getChildren() {
    		return NO_STATUS;
    	}
    	public int getCode() {
    		return 0;
    	}
    	public Throwable getException() {
    		return null;
    	}
    	public String getMessage() {
    		return _message;
    	}
    	public String getPlugin() {
    		return null;
    	}
    	public int getSeverity() {
    		return _severity;
    	}
    	public boolean isMultiStatus() {
    		return false;
    	}
    	public boolean isOK() {
    		return false;
    	}
    	public boolean matches(int severity) {
    		// Compares the bitwise OR of the two severities with zero. With severity 0, matches(0)
    		// is false but matches(IStatus.ERROR) is true. With a non-zero severity, every query
    		// matches.
    		return ((severity | _severity) > 0);
    	}
    }
}
