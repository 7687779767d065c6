package com.ibm.workplace.notes.ipc.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A mail-client URL (notes://server/path/file.nsf/view?OpenView&Start=1) as the shell hands it on,
 * e.g. to the switcher as a tab's bookmark URI.
 */
public class NotesUrlParser {

	private final String url;

	public NotesUrlParser(String url) {
		this.url = url;
	}

	/**
	 * The URL with each path segment and each parameter value URL-encoded, so it can be made a URI;
	 * the scheme, the '/', '?', '&' separators and the parameter names stay as they are.
	 */
	public String getEncodedForBookmark() {
		int query = url.indexOf('?');
		int start = url.indexOf("://");
		// With no scheme, everything up to '?' is path.
		start = start < 0 ? 0 : start + 3;
		StringBuilder sb = new StringBuilder(url.substring(0, start));
		String[] segments = (query < 0 ? url.substring(start) : url.substring(start, query)).split("/", -1);
		for (int i = 0; i < segments.length; i++) {
			sb.append(i > 0 ? "/" : "").append(encode(segments[i]));
		}
		if (query >= 0) {
			// Empty parameters are kept, so "?a&&b" comes out as "?a&&b".
			String[] params = url.substring(query + 1).split("&", -1);
			for (int i = 0; i < params.length; i++) {
				int eq = params[i].indexOf('=');
				sb.append(i > 0 ? "&" : "?");
				// a parameter with no name (no '=' or a leading one) is encoded whole
				sb.append(eq <= 0 ? encode(params[i]) : params[i].substring(0, eq + 1) + encode(params[i].substring(eq + 1)));
			}
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch does not run.
			return s;
		}
	}
}
