package com.ibm.collaboration.realtime.ui;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The user's choice of mail program (preferences of the UI plug-in, set by MailInitDialog): the
 * desktop's default mailer, or a named program / command line.
 */
public class ExternalApplicationPreferences {

	public static final String PREF_USE_DEFAULT_MAIL = "external.application.use.default.mail"; //$NON-NLS-1$
	public static final String PREF_MAIL = "external.application.mail"; //$NON-NLS-1$
	/** The desktop's mail composer; "%s" is the recipient or the attachment. */
	public static final String DEFAULT_MAIL_COMMAND = "xdg-email %s"; //$NON-NLS-1$

	private static IPreferenceStore store() {
		return UiPlugin.getDefault().getPreferenceStore();
	}

	/** True when the mail command is a command line that says where its argument goes ("%s"). */
	public static boolean useCustomMailer() {
		// E.g. the default "xdg-email %s" also counts, as it holds "%s"; a bare program name does
		// not.
		return getMailCommand().indexOf("%s") >= 0; //$NON-NLS-1$
	}

	/** The command line that composes a mail: the chosen program, else the desktop's composer. */
	public static String getMailCommand() {
		IPreferenceStore store = store();
		// No stored choice means the default mailer; only an explicit false lets the named program
		// be used.
		boolean useDefault = !store.contains(PREF_USE_DEFAULT_MAIL) || store.getBoolean(PREF_USE_DEFAULT_MAIL);
		String name = getMailClientName();
		// Also falls back to the desktop's composer when no program is named.
		return useDefault || name == null ? DEFAULT_MAIL_COMMAND : name;
	}

	/** The mail program the user chose, null if none. */
	public static String getMailClientName() {
		String name = store().getString(PREF_MAIL);
		// An empty string counts as no choice.
		return name == null || name.length() == 0 ? null : name;
	}
}
