/* Stand-in for the client platform's com.ibm.rcp.swt.dnd.URLTransfer (outside code that cannot be had): called members only. */
package com.ibm.rcp.swt.dnd;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/** Transfers a {@link URIDescriptor} as a URL, through SWT's own URL transfer. */
public class URLTransfer extends ByteArrayTransfer {

	private static final URLTransfer INSTANCE = new URLTransfer();

	private final org.eclipse.swt.dnd.URLTransfer swt = org.eclipse.swt.dnd.URLTransfer.getInstance();

	public static URLTransfer getInstance() {
		return INSTANCE;
	}

	public TransferData[] getSupportedTypes() {
		return swt.getSupportedTypes();
	}

	public boolean isSupportedType(TransferData p0) {
		return swt.isSupportedType(p0);
	}

	protected int[] getTypeIds() {
		return new int[0];
	}

	protected String[] getTypeNames() {
		return new String[0];
	}

	protected void javaToNative(Object object, TransferData transferData) {
		if (object instanceof URIDescriptor && ((URIDescriptor) object).uri != null) {
			swt.javaToNative(((URIDescriptor) object).uri.toString(), transferData);
		}
	}

	protected Object nativeToJava(TransferData transferData) {
		Object url = swt.nativeToJava(transferData);
		if (url == null) {
			return null;
		}
		URIDescriptor data = new URIDescriptor();
		data.uri = java.net.URI.create(url.toString().trim());
		return data;
	}
}
