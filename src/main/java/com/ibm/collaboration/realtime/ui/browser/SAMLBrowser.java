package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.ProgressEvent;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.ui.SAMLLoginHelper;
import com.ibm.rcp.security.auth.SAMLAuthState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Signs in to the community's SAML identity provider in an embedded browser: it opens the
 * provider's log-in page (the community's authentication server URL, else the host's IdP log-in
 * path), fills in and submits the user name and password when it has them, and ends when a page
 * holds the SAML response (the token) or the user closes the window (cancelled).
 */
public class SAMLBrowser {

	/**
	 * Used only when the community has no authentication server URL of its own.
	 */
	private static final String IDP_LOGIN_URI = "/sps/idp/saml11/login"; //$NON-NLS-1$

	private final Shell shell;
	private final CommunityConfig config;
	private final boolean requestFromBss;
	private Browser browser;
	private String username;
	private char[] password;
	private char[] tempKey;
	private boolean silentMode;
	private boolean submitted;
	/**
	 * True until a token arrives, the window is closed, or cleanup runs. isRunning also ends when
	 * the shell is disposed.
	 */
	private boolean running = true;
	private boolean ownShell;
	private int authState = SAMLAuthState.STATE_Initial;
	private String samlToken;
	private String pdId;
	private String pdSessionId;

	public SAMLBrowser(Shell shell, CommunityConfig config, boolean requestFromBss) {
		this.shell = shell;
		this.config = config;
		this.requestFromBss = requestFromBss;
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// After success running is already false, so closing the window then does not turn
				// the state into cancelled.
				if (running) {
					authState = SAMLAuthState.STATE_LoginCancelled;
					running = false;
				}
			}
		});
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** The stored (encoded) key of the credential store. */
	public void setPassword(char[] key) {
		// The stored key goes through removeEncryptedFlag and then de before it is kept.
		this.password = key == null ? null : SAMLLoginHelper.de(SAMLLoginHelper.removeEncryptedFlag(key));
	}

	/** The password typed for this sign-in; it comes before a stored one. */
	public void setTempKeyValue(char[] tempKey) {
		this.tempKey = tempKey;
	}

	/** In silent mode the pages' script dialogs are not shown. */
	public void setSilentMode(boolean silentMode) {
		this.silentMode = silentMode;
	}

	public void setShowBrowser(boolean show) {
		// Only valid after createWebBrowser, which makes the browser.
		browser.setVisible(show);
	}

	/** Makes the browser (with the layout data) and opens the identity provider's log-in page. */
	public void createWebBrowser(Object layoutData) {
		browser = new Browser(shell, SWT.NONE);
		browser.setLayoutData(layoutData);
		browser.addProgressListener(new ProgressListener() {
			public void changed(ProgressEvent event) {
			}

			public void completed(ProgressEvent event) {
				pageLoaded();
			}
		});
		String url = config.getAuthServerUrl();
		// An empty URL counts as missing, the same as null.
		if (url == null || url.length() == 0) {
			url = "https://" + config.getHost() + IDP_LOGIN_URI; //$NON-NLS-1$
		}
		if (requestFromBss) {
			// Adds TARGET=<host> with '?' when the URL has no query yet, otherwise with '&'.
			url += (url.indexOf('?') < 0 ? "?" : "&") + "TARGET=" + config.getHost(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		browser.setUrl(url);
	}

	private void pageLoaded() {
		org.eclipse.swt.browser.Browser page = browser.getRealBrowser();
		if (silentMode) {
			// Runs on every page load, before the token check. confirm returns true, so scripted
			// confirmations go ahead.
			page.execute("window.alert = function() {}; window.confirm = function() { return true; };"); //$NON-NLS-1$
		}
		// An empty value counts as no token, so an empty SAMLResponse field does not end the
		// sign-in.
		Object token = page.evaluate("var e = document.getElementsByName('" + SAMLLoginHelper.SAMLRESPONSE //$NON-NLS-1$
				+ "'); return e.length > 0 ? e[0].value : null;"); //$NON-NLS-1$
		if (token instanceof String && ((String) token).length() > 0) {
			samlToken = (String) token;
			// The cookies are read for the URL of the page that holds the token, at that moment.
			pdId = org.eclipse.swt.browser.Browser.getCookie(SAMLLoginHelper.COOKIE_NAME_PD_ID, browser.getUrl());
			pdSessionId = org.eclipse.swt.browser.Browser.getCookie(SAMLLoginHelper.COOKIE_NAME_PD_H_SESSION_ID,
					browser.getUrl());
			authState = SAMLAuthState.STATE_LoginSucceeded;
			running = false;
			return;
		}
		// A typed key is used only when it is non-empty; otherwise the stored one is used.
		char[] key = tempKey != null && tempKey.length > 0 ? tempKey : password;
		if (submitted) {
			// the log-in page came back after the credentials were sent: they were refused
			authState = SAMLAuthState.STATE_LoginFailed;
		} else if (username != null && key != null && config.getSamlUserNameTag() != null
				&& config.getSamlPasswordTag() != null) {
			// submitted becomes true only when the script found both fields and submitted. When a
			// field is missing, a later page load may try again. Without a submit tag the form is
			// submitted directly.
			submitted = Boolean.TRUE.equals(page.evaluate("var u = document.getElementsByName(" + quote(config.getSamlUserNameTag()) //$NON-NLS-1$
					+ ")[0], p = document.getElementsByName(" + quote(config.getSamlPasswordTag()) + ")[0];" //$NON-NLS-1$ //$NON-NLS-2$
					+ "if (!u || !p) return false; u.value = " + quote(username) + "; p.value = " + quote(new String(key)) + ";" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "var s = " + (config.getSamlSubmitTag() == null ? "null" : "document.getElementsByName(" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ quote(config.getSamlSubmitTag()) + ")[0]") + ";" //$NON-NLS-1$ //$NON-NLS-2$
					+ "if (s) s.click(); else p.form.submit(); return true;")); //$NON-NLS-1$
		}
	}

	/**
	 * Backslashes are escaped first, so those added before quotes are not doubled. Example: it's
	 * becomes 'it\'s' and a\b becomes 'a\\b'.
	 */
	private static String quote(String s) {
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	/** True while the sign-in goes on; ownShell says the caller made the shell for it. */
	public boolean isRunning(boolean ownShell) {
		// Records ownShell as a side effect; cleanup uses the value from the last call.
		this.ownShell = ownShell;
		return running && !shell.isDisposed();
	}

	public String getSAMLToken() {
		return samlToken;
	}

	public String getPdId() {
		return pdId;
	}

	public String getPdSesionId() {
		return pdSessionId;
	}

	public int getAuthState() {
		return authState;
	}

	/** Disposes the browser, and the shell when it was made for this sign-in. */
	public void cleanup() {
		// Set first, so a shell closing during disposal does not mark the sign-in cancelled.
		running = false;
		if (browser != null && !browser.isDisposed()) {
			browser.dispose();
		}
		if (ownShell && !shell.isDisposed()) {
			shell.dispose();
		}
	}
}
