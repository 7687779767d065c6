/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

import java.nio.charset.StandardCharsets;

/** A narrow string placed in the engine's memory for a call. */
public class nsEmbedCString {
	private int address;

	public nsEmbedCString(String s) {
		address = XPCOM.strdup(s.getBytes(StandardCharsets.UTF_8));
	}

	public int getAddress() {
		return address;
	}

	public void dispose() {
		if (address != 0)
			XPCOM.free(address);
		address = 0;
	}
}
