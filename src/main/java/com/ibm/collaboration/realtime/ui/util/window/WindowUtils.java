package com.ibm.collaboration.realtime.ui.util.window;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

/**
 * Desktop window and mail helpers for a shell. This platform has no registry of mail programs:
 * mail is composed through the desktop's mailto handler.
 */
public class WindowUtils {

	protected final Shell shell;

	public WindowUtils(Shell shell) {
		this.shell = shell;
	}

	public static WindowUtils createInstance(Shell shell) {
		return new WindowUtils(shell);
	}

	/** The installed mail programs, each ended by ';'; null when the desktop lists none. */
	public String getMailClientNames() {
		// Null tells callers there is no list of mail programs to offer.
		return null;
	}

	/** Opens a new mail to the recipient with the subject in the desktop's mail program. */
	public int invokeMailComposition(String client, String subject, String to, String fileToAttach) {
		try {
			// A null recipient gives a bare "mailto:".
			String url = "mailto:" + (to == null ? "" : to);
			if (subject != null) {
				// URLEncoder turns spaces into '+', which mailto reads literally, so they become
				// %20: "Hi there" gives "Hi%20there".
				url += "?subject=" + URLEncoder.encode(subject, "UTF-8").replace("+", "%20");
			}
			// 0 when the desktop accepted the link, -1 otherwise.
			return Program.launch(url) ? 0 : -1;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported; this catch only satisfies the checked exception.
			return -1;
		}
	}

	/** Keeps the shell in front of the others (raises it now; SWT on this platform has no lasting flag). */
	public void setOnTop(boolean onTop) {
		if (onTop && shell != null && !shell.isDisposed()) {
			// moveAbove(null) puts the shell at the top of the z-order; setVisible shows it if it
			// was hidden.
			shell.moveAbove(null);
			shell.setVisible(true);
		}
	}

	/** Shows a minimized shell again without taking the focus from the active window. */
	public void restoreWhenMinimizedWOActivating() {
		if (shell != null && !shell.isDisposed() && shell.getMinimized()) {
			shell.setMinimized(false);
		}
	}

	/** Keeps the shell in front of the others without activating it. */
	public void setOnTopWOActivating(boolean onTop) {
		if (onTop && shell != null && !shell.isDisposed()) {
			// Unlike setOnTop, a hidden shell stays hidden here.
			shell.moveAbove(null);
		}
	}

	/** Asks for (or stops asking for) the user's attention; SWT offers no task-bar flash here. */
	public void notifyUser(boolean notify) {
		// nothing to flash on this platform
	}
}
