/* Stand-in for the client platform's com.ibm.rcp.swt.dnd.URLTransfer (outside code that cannot be had): called members only. */
package com.ibm.rcp.swt.dnd;

import org.eclipse.swt.dnd.TransferData;
public class URLTransfer {


	public static URLTransfer getInstance() {
		return null;
	}

	public boolean isSupportedType(TransferData p0) {
		return false;
	}
}
