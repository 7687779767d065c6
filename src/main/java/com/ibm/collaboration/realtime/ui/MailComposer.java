/*
 * Starts an external mail client with a recipient, a subject and an optional attachment filled in,
 * choosing how to do so by platform. Callers set the fields with the setters and then call invoke.
 * On Linux, invoke turns the configured mail command into an argument array, using different
 * argument rules for several known program names, and runs it with Runtime.exec. On Windows, it
 * either opens a mailto URL or, on the UI thread, asks for a client once through MailInitDialog
 * and then uses native composition through a shared WindowUtils. On other platforms it opens a
 * mailto URL through ExplorerWindow.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Opens a new email in an external mail client, passing the recipient,
 * subject and an optional attachment where the client supports it.
 */
public class MailComposer {
	private final String m_title;
	private String m_to;
	private String m_subject;
	private File m_File = null;
	/**
	 * Created lazily on the UI thread and shared by all instances; it is also the lock held around
	 * the Windows first-run dialog and the native composition call.
	 */
	private static WindowUtils utils;
	private final static Logger logger = Logger.getLogger(CorePlugin.class.getPackage().getName());

	public MailComposer(String title) {
		// A null title becomes the empty string, so later calls never receive null.
		m_title = title == null ? "" : title; //$NON-NLS-1$
	}

	public void setTo(String to) {
		m_to = to;
	}

	public void setSubject(String subject) {
		m_subject = subject;
	}

	public void setFile(File File) {
		m_File = File;
	}

	/**
	 * On Linux, builds the command line for the configured mail program and
	 * runs it; on Windows, uses the native mail composition (or the mailto URL
	 * for Foxmail); elsewhere, opens a mailto URL.
	 * 
	 * @return false if the mail program could not be started
	 */
	public boolean invoke() {
		// Only a failed exec on Linux sets this to false; the Windows native path runs
		// asynchronously, so its outcome never reaches the return value.
		boolean sent = true;
		if (OSUtils.isLinux()) {
			// With no configured command, nothing is run and invoke still returns true.
			String command = ExternalApplicationPreferences.getMailCommand();
			if (command != null) {
				// Get the command string trimmed of leading and trailing
				// white space.
				command = command.trim();
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Email command is: " + command); //$NON-NLS-1$
				}
				ArrayList<String> list = new ArrayList<String>();

				URL fileURL;
				try {
					// When no file was set, m_File is null and this throws; the catch leaves
					// fileURL null, so no attachment argument is produced.
					fileURL = m_File.toURI().toURL();
				} catch (Exception e) {
					fileURL = null;
				}
				// check to see if this an email client or an application
				if (ExternalApplicationPreferences.useCustomMailer()) {
					logger.log(Level.FINE, "Email application is customer email program."); //$NON-NLS-1$
					// Each standalone "%s" token is replaced by the file URL if there is one,
					// otherwise by the recipient, and is otherwise dropped; for example "mailer -a
					// %s" with recipient x@y and no file gives [mailer, -a, x@y]. Splitting on
					// single spaces means a quoted argument containing spaces becomes several
					// tokens.
					StringTokenizer tok = new StringTokenizer(command, " "); //$NON-NLS-1$
					if (tok.hasMoreTokens()) {
						while (tok.hasMoreTokens()) {
							String token = tok.nextToken();
							if (token.equals("%s")) { //$NON-NLS-1$
								if (fileURL != null) {
									list.add(fileURL.toString());
								} else if (m_to != null) {
									list.add(m_to);
								}
							} else {
								list.add(token);
							}
						}
					}
				} else {
					String underlyingApp = command;
					// Getting the underlying application (stripping off the
					// arguments if any).
					int index = underlyingApp.indexOf(" ");
					if (index > 0) {
						underlyingApp = underlyingApp.substring(0, index);
					}
					// start with the Notes mail client.
					if (underlyingApp.toLowerCase().indexOf("notes") >= 0) {
						logger.log(Level.FINE, "Email application is IBM Notes.");
						list.add(underlyingApp);
						if (m_to != null) {
							try {
								// The fields are encoded in place, so a second invoke on the same
								// instance encodes them again; URLEncoder also turns spaces into
								// '+'.
								m_to = URLEncoder.encode(m_to, "UTF-8");
							} catch (UnsupportedEncodingException e1) {
								if (logger.isLoggable(Level.SEVERE)) {
									logger.log(Level.SEVERE, NLS.bind(LogMessages.err_MailComposer_22, m_to), e1);
								}
							}
						}
						if (m_subject != null) {
							try {
								m_subject = URLEncoder.encode(m_subject, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								if (logger.isLoggable(Level.SEVERE)) {
									logger.log(Level.SEVERE, NLS.bind(LogMessages.err_MailComposer_20, m_subject), e);
								}
							}
						}
						// Covers all four combinations of recipient and subject; for example to
						// a@b with subject "Hi there" gives "mailto:a%40b?subject=Hi+there".
						if (m_to != null && m_subject != null) {
							list.add("mailto:" + m_to + "?subject=" + m_subject); //$NON-NLS-1$
						} else if (m_to != null && m_subject == null) {
							list.add("mailto:" + m_to);
						} else if (m_to == null && m_subject != null) {
							list.add("mailto:?subject=" + m_subject);
						} else {
							list.add("mailto:"); //$NON-NLS-1$
						}
					} else if (underlyingApp.equalsIgnoreCase("thunderbird")) { //$NON-NLS-1$
						logger.log(Level.FINE, "Email application is thunderbird"); //$NON-NLS-1$
						String comma = ""; //$NON-NLS-1$
						String composeArgs = ""; //$NON-NLS-1$
						list.add(underlyingApp);
						list.add("-compose"); //$NON-NLS-1$

						if (m_to != null) {
							// Builds one comma-separated argument, where comma records whether a
							// separator is needed; to a@b with subject Hi gives
							// "to='a@b',subject='Hi'".
							composeArgs += "to='" + m_to + "'"; //$NON-NLS-1$ //$NON-NLS-2$
							comma = ","; //$NON-NLS-1$
						}
						if (m_subject != null) {
							composeArgs += comma + "subject=" + "'" + m_subject + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							comma = ","; //$NON-NLS-1$
						}
						if (fileURL != null) {
							String filePart = fileURL.getFile();
							composeArgs += comma + "attachment=" + "'" + "file://" + filePart + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
						// With no recipient, subject or file, only the program and -compose are
						// passed.
						if (composeArgs.length() > 0) {
							list.add(composeArgs);
						}
					} else if (underlyingApp.equalsIgnoreCase("kmail")) { //$NON-NLS-1$
						logger.log(Level.FINE, "Email application is kmail"); //$NON-NLS-1$
						list.add(underlyingApp);
						if (m_subject != null) {
							list.add("-s"); //$NON-NLS-1$
							// exec passes arguments without a shell, so these double quotes become
							// part of the subject text the program receives.
							list.add("\"" + m_subject + "\""); //$NON-NLS-1$ //$NON-NLS-2$
						}
						if (fileURL != null) {
							list.add("--attach"); //$NON-NLS-1$
							list.add(fileURL.toString());
						}
						if (m_to != null) {
							list.add(m_to);
						}
					} else if (command.equalsIgnoreCase("evolution")) { //$NON-NLS-1$
						logger.log(Level.FINE, "Email application is evolution"); //$NON-NLS-1$
						list.add(underlyingApp);
						// An empty recipient is treated like a missing one, and the program is
						// asked to compose a new mail instead.
						if (m_to != null && !m_to.equals("")) {
							list.add("mailto:" + m_to);
						} else {
							list.add("-c"); //$NON-NLS-1$
							list.add("mail"); //$NON-NLS-1$
						}
					} else {
						logger.log(Level.FINE, "Email application is other email (non-customer specified) application."); //$NON-NLS-1$
						StringTokenizer tok = new StringTokenizer(command, " "); //$NON-NLS-1$
						if (tok.hasMoreTokens()) {
							while (tok.hasMoreTokens()) {
								String token = tok.nextToken();
								if (token.equals("%s")) { //$NON-NLS-1$
									if (fileURL != null) {
										list.add(fileURL.toString());
									} else if (m_to != null) {
										list.add(m_to);
									}
								} else {
									list.add(token);
								}
							}
						}
					}
				}
				// The list is empty only when the command is blank and tokenizing yields nothing;
				// in that case nothing runs and true is returned.
				if (list.size() > 0) {
					String cmd[] = new String[list.size()];
					list.toArray(cmd);
					try {
						if (logger.isLoggable(Level.INFO)) {
							logger.log(Level.INFO, NLS.bind(LogMessages.info_MailComposer_25, commandArrayToString(cmd)));
						}
						// exec only starts the process and does not wait for it, so a client that
						// starts and then fails still counts as sent.
						Runtime.getRuntime().exec(cmd);
						sent = true;
					} catch (Throwable e) {
						if (logger.isLoggable(Level.SEVERE)) {
							logger.log(Level.SEVERE, LogMessages.err_MailComposer_26, e);
						}
						// Posted with asyncExec so the error dialog is opened on the UI thread,
						// whichever thread called invoke.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.send_email_dialog_title,
										Messages.send_email_dialog_msg);
							}
						});
						sent = false;
					}
				}
			}
		} else if (OSUtils.isWin32()) {
			String mailClientName = ExternalApplicationPreferences.getMailClientName();
			// Only the recipient goes into this URL; the subject and the file are not passed.
			if (mailClientName != null && mailClientName.equalsIgnoreCase("foxmail")) {
				String url = "mailto:";
				if (null != m_to)
					url += m_to;

				ExplorerWindow.launchBrowser(m_title, url);
				logger.fine("Sent Email via Foxmail."); //$NON-NLS-1$
			} else {
				// Runs later on the UI thread, so invoke returns true before the dialog or the
				// composition happens.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (utils == null) {
							utils = new WindowUtils(null);
						}
						synchronized (utils) {
							if (MailInitDialog.showDialog()) {
								String client = ExternalApplicationPreferences.getMailClientName();
								// When no file is set, an empty path is passed; if the first-run
								// dialog was cancelled, nothing is composed.
								utils.invokeMailComposition(client, m_subject, m_to, m_File != null ? m_File.getPath() : "");
							}
						}
					}
				});
			}
		} else {
			// Mac OS X and other platforms
			String url = "mailto:";
			if (m_to != null)
				url += m_to;

			ExplorerWindow.launchBrowser(m_title, url);
		}
		return sent;
	}

	/**
	 * Joins the arguments with single spaces for the log only, so an argument that contains spaces
	 * cannot be told apart from two arguments.
	 */
	private String commandArrayToString(String[] cmd) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cmd.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(cmd[i]);
		}
		return sb.toString();
	}

}
