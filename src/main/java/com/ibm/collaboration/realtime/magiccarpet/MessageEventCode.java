package com.ibm.collaboration.realtime.magiccarpet;

/**
 * The code of a message event: a path such as "/app/location/setlocation". A code ending in "/*"
 * names every code below that path.
 */
public class MessageEventCode {

	/**
	 * The trailing "*" is dropped, so the prefix keeps its slash.
	 */
	private static final String WILDCARD = "/*"; //$NON-NLS-1$

	private final String code;

	public MessageEventCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return true when this code is the given code, or a wildcard code whose path holds it
	 */
	public boolean matches(MessageEventCode other) {
		if (other == null) {
			return false;
		}
		// Equal codes always match, so a wildcard code also matches itself.
		if (code.equals(other.code)) {
			return true;
		}
		if (code.endsWith(WILDCARD)) {
			String prefix = code.substring(0, code.length() - 1);
			return other.code.startsWith(prefix);
		}
		return false;
	}

	/**
	 * Equality and the hash use the exact text only; no wildcard expansion.
	 */
	public boolean equals(Object obj) {
		return obj instanceof MessageEventCode && code.equals(((MessageEventCode) obj).code);
	}

	public int hashCode() {
		return code.hashCode();
	}

	public String toString() {
		return code;
	}
}
