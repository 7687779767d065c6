/*
 * Sends two kinds of request to Notes through NotesDispatcherService: an access check for a URL,
 * and a query for the current user's canonical name. sendAccessRequest rebuilds and escapes the
 * URL and other values into a setelementaccess request, then judges success from the reply text.
 * getCurrentUser takes the text between the first and last single quote of the reply. INSTANCE
 * with a private constructor gives one shared object.
 */
package com.ibm.workplace.noteswc.capolicyhandler;

import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

public class PolicyHandler {
	public static final PolicyHandler INSTANCE = new PolicyHandler();

	private PolicyHandler() {
	}

	/**
	 * @throws MalformedURLException
	 * 
	 */
	public boolean sendAccessRequest(String url, String resourceName,
			String resourceId, String actionId, boolean check)
			throws MalformedURLException {
		// form xml request.
		String request = null;
		// An unparseable url throws MalformedURLException to the caller. The rebuilt form drops
		// port, user info and fragment but keeps the whole query.
		URL tmpUrl = new URL(url); // parsed so the url can be rebuilt from its parts
		if (url != null) {
			url = tmpUrl.getProtocol() + "://";
			if (tmpUrl.getHost() != null)
				url += tmpUrl.getHost();
			url += tmpUrl.getPath();
			if (tmpUrl.getQuery() != null) {
				url += ("?" + tmpUrl.getQuery());
			}

			// Escaping stops quotes or '&' in the URL from breaking the attribute value.
			url = escapeAttribute(url);
		}

		if (url != null) {
			// A null resourceName, actionId or resourceId stays null after escaping and is
			// concatenated as the text "null".
			request = "<request><setelementaccess url=\"" + url
					+ "\" type=\"" + escapeAttribute(actionId) + "\" title=\""
					+ escapeAttribute(resourceName)
					+ "\" id=\"" + escapeAttribute(resourceId) + "\" check=\""
					+ Boolean.toString(check) + "\"></setelementaccess></request>";
			// sendMessage fills slot 0 with the response bytes and slot 1 with the error bytes.
			byte[][] responseAndError = new byte[2][];

			// get reference to IPC
			IDispatcherService notesService = NotesDispatcherService
					.getInstance();
			int error = notesService.sendMessage(request, responseAndError);

			// A nonzero code is logged at SEVERE with the message key and the request, and the
			// method then returns false.
			if (error != 0) {
				if (NotesWcLogger.get().isLoggable(Level.SEVERE)) {
					String[] args = { Integer.toString(error), request };
					NotesWcLogger
							.get()
							.logp(Level.SEVERE,
									this.getClass().getName(),
									"launchPageAccessUI", "err.open.page.access", args); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
				NotesWcLogger.get().finest("Request send to IPC: " + request);
				NotesWcLogger
						.get()
						.finest("Response bytes from IPC: "
								+ new String(responseAndError[0]));
				NotesWcLogger
						.get()
						.finest("Error bytes from IPC: "
								+ new String(responseAndError[1]));
			}
			// True only when check was requested, the send returned 0, and the reply text contains
			// error='0'. With check false the result is always false.
			if (check && error == 0
					&& new String(responseAndError[0]).contains("error='0'")) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * Escapes the five XML special characters, e.g. a"&b becomes a&quot;&amp;b. Null stays null.
	 */
	private static String escapeAttribute(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * @return the userid of the context user
	 */
	public String getCurrentUser() {
		String request = "<request><getnotescredentials><canonicalname/></getnotescredentials></request>";
		// Both slots start as empty arrays, so logging them works even if nothing is returned.
		byte[][] responseAndError = new byte[2][0];

		// get reference to IPC
		IDispatcherService ns = NotesDispatcherService.getInstance();
		String username = null;
		int error = ns.sendMessage(request, responseAndError);
		if (error == 0) {
			username = new String(responseAndError[0]);
			// Example: a reply of <r name='CN=A/O=B'/> yields CN=A/O=B.
			if (username != null && username.length() > 0) {
				username = username.substring(username.indexOf("'") + 1,
						username.lastIndexOf("'"));
			}
		}

		if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
			NotesWcLogger.get().finest("Request send to IPC: " + request);
			NotesWcLogger
					.get()
					.finest("Response bytes from IPC: "
							+ new String(responseAndError[0]));
			NotesWcLogger
					.get()
					.finest("Error bytes from IPC: "
							+ new String(responseAndError[1]));
		}
		// Null when the IPC call returned a nonzero code.
		return username;
	}
}
