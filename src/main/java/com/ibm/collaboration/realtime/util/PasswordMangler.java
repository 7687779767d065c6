package com.ibm.collaboration.realtime.util;

public class PasswordMangler {
	/**
	 * Shifts each character of the Base64 alphabet by half the alphabet;
	 * other characters are left unchanged.
	 */
	public static String ROT64(String source)
	{
		// The alphabet has 64 characters, so the shift is 32 and applying ROT64 twice restores the
		// input: 'A' (0) becomes 'g' (32), and 'g' becomes 'A'.
		int shift = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").length()/2; //$NON-NLS-1$
		int size  = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").length(); //$NON-NLS-1$
		// Null and empty input are returned unchanged.
		if (source == null || source.length() < 1)
			return source;
		StringBuffer encoded = new StringBuffer();
		for (int i=0; i<source.length(); i++) {
			char character = source.charAt(i);
			int index = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").indexOf(character); //$NON-NLS-1$
			int encodedIndex = index != -1? (index + shift) % size : -1;
			encoded.append(encodedIndex == -1 ? character :
				("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").charAt(encodedIndex)); //$NON-NLS-1$
		}
		return encoded.toString();
	}
	
	/**
	 * Encodes a password with ROT64, Base64 and ROT64 again.
	 */
	public static String mangle(String input) {
		// Base64 output uses only alphabet characters plus '=' padding, which ROT64 leaves alone,
		// so deMangle() can undo the steps in reverse order. Both directions use the platform
		// default charset.
		return ROT64(Base64.encode(ROT64(input).getBytes()));
	}
	
	/**
	 * Decodes a password encoded by mangle().
	 */
	public static String deMangle(String input) {
		return ROT64(new String(Base64.decode(ROT64(input))));
	}
}
