/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

import java.util.Arrays;

/** A 16-byte interface or class id, written as "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx". */
public class nsID {
	public static final int sizeof = 16;
	private final byte[] b = new byte[16];

	public nsID() {
	}

	public nsID(String id) {
		String hex = id.replace("-", "");
		for (int i = 0; i < 16; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
	}

	void read(byte[] src) {
		System.arraycopy(src, 0, b, 0, 16);
	}

	byte[] bytes() {
		return b.clone();
	}

	public boolean Equals(nsID other) {
		return other != null && Arrays.equals(b, other.b);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof nsID && Equals((nsID) o);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(b);
	}
}
