/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.support;

import org.eclipse.swt.SWT;

/** Error reporting of the engine calls. */
public class NativeBrowser {
	/** Raises the engine's result code as an SWT error. */
	public static void error(int code) {
		SWT.error(SWT.ERROR_UNSPECIFIED, null, " [engine error 0x" + Integer.toHexString(code) + "]");
	}
}
