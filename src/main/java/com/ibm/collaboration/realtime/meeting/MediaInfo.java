package com.ibm.collaboration.realtime.meeting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The medium of a meeting tool ("Chat", "File Transfer", ...) and its parameters, encoded as
 * "name=value" pairs separated by "&".
 */
public class MediaInfo {

	private final String mediaName;

	/**
	 * A LinkedHashMap, so encode writes the parameters in the order they were first set.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public MediaInfo(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getMediaName() {
		return mediaName;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public void setParameter(String name, String value) {
		// Names must hold neither '=' nor '&', and values must not hold '&', or decode splits them
		// differently.
		parameters.put(name, value);
	}

	/**
	 * @return the parameters as "name=value&..." (null when there are none)
	 */
	public String encode() {
		// Returns null, not "", so callers must check for null before passing the result to
		// decode.
		if (parameters.isEmpty()) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			if (b.length() > 0) {
				b.append('&');
			}
			// Example: a=1 then b=x gives "a=1&b=x". A null value is written as "null".
			b.append(e.getKey()).append('=').append(e.getValue());
		}
		return b.toString();
	}

	/**
	 * Read parameters written by {@link #encode()}.
	 */
	public void decode(String encoded) {
		// A null argument throws NullPointerException.
		for (String pair : encoded.split("&")) { //$NON-NLS-1$
			int eq = pair.indexOf('=');
			// Pairs with no '=' or an empty name are skipped. "a=" sets a to "". Parameters
			// already set are kept, and later names replace earlier ones.
			if (eq > 0) {
				parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
	}
}
