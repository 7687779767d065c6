package com.ibm.collaboration.realtime.util;

/**
 * Base64 (RFC 4648, standard alphabet) for the client's wire fields and keys.
 */
public class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		// The MIME decoder skips line breaks and other characters outside the alphabet, so wrapped
		// input decodes. encode never adds line breaks.
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decodeByteArray(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
