/*
 * Replaces a fixed set of special characters in names with escape sequences from one of three
 * parallel tables, and reverses the old and new escapes. Encoding walks delims in order and
 * substitutes every occurrence of each character. Decoding walks the chosen table from its last
 * entry to its first, so %25 and x25x are restored after every other escape.
 */
package com.ibm.collaboration.realtime.orgtree.util;

public class EncoderDecoder {

	// Characters that get encoded.
	// Note order must correspond between delims, replsOld, replsNew, replsUnd
	private static final String[] delims =
		  new String[] { "%", "/", "\\", ":", "<", ">", 
			"?", "#", "[", "]", "$", "!", "&", "\"", "*",
		};
	/**
	 * Entry i of each table replaces delims[i]. % comes first, so the % introduced by later
	 * escapes such as %2f is not encoded a second time.
	 */
	private static final String[] replsOld =
		  new String[] { "%25", "%2f", "%5c", "%3a", "%3c", "%3e", 
			"%3f", "%23", "%5b", "%5d", "%24", "%21", "%26", "%22", "*",
		};
	private static final String[] replsNew =
		  new String[] { "x25x", "x2fx", "x5cx", "x3ax", "x3cx", "x3ex", 
			"x3fx", "x23x", "x5bx", "x5dx", "x24x", "x21x", "x26x", "x22x", "*",
		};
	private static final String[] replsUnd =
		  new String[] { "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_"
		};
		 
	public static String encodeOld (String name) {
		return encodeSrcRepls(name, replsOld);
	}
	
	public static String encodeNew (String name) {
		return encodeSrcRepls(name, replsNew);
	}
	
	public static String encodeUnd (String name) {
		return encodeSrcRepls(name, replsUnd);
	}

	private static String encodeSrcRepls (String srcName, String[] repls) {
		int seglen = repls[0].length();
		
		StringBuffer strBuf = new StringBuffer (srcName);
		for (int idx = 0, ridx; idx < delims.length; idx++) {
			String srcStr = delims[idx];
			// Replace all srcStr w/repl[idx]
			for (ridx = strBuf.indexOf(srcStr);
				ridx != -1;
				ridx = strBuf.indexOf(srcStr, ridx+repls[idx].length())) {
				// Swaps the one-character match for its escape. The search then resumes just past
				// the inserted escape so its characters are not rescanned; e.g. a/b with the old
				// table gives a%2fb.
				strBuf.deleteCharAt(ridx);
				strBuf.insert(ridx, repls[idx]);
			}
		}
		return strBuf.toString();
	}

	public static String decodeOld (String gname) {
		return decodeSrcRepls(gname, replsOld);
	}

	public static String decodeNew (String gname) {
		return decodeSrcRepls(gname, replsNew);
	}

	/**
	 * Tries the old table first and falls back to the new one only if the old pass changed
	 * nothing.
	 */
	public static String decodeUnk (String gname) {
		String decoded = decodeSrcRepls(gname, replsOld);
		if (decoded.equals(gname)) {
			decoded = decodeSrcRepls(gname, replsNew);
		}
		return decoded;
	}
	
	/**
	 * The underscore table cannot be decoded: every entry maps back to "*".
	 */
	private static String decodeSrcRepls (String gname, String[] repls) {
		int seglen = repls[0].length();

		StringBuffer strBuf = new StringBuffer (gname);
		// Reverse order matters. For the encoded %252f, %2f finds no match, then %25 yields %2f,
		// which is the original text; decoding %25 first would turn it into / instead.
		for (int idx = repls.length - 1, ridx; idx >= 0; idx--) {
			String srcStr = repls[idx];
			// Replace all srcStr w/delims[idx]
			for (ridx = strBuf.indexOf(srcStr);
				ridx != -1;
				ridx = strBuf.indexOf(srcStr, ridx+1)) {
				strBuf.delete(ridx, ridx+repls[idx].length());
				strBuf.insert(ridx, delims[idx]);
			}
		}
		return strBuf.toString();
	}

}
