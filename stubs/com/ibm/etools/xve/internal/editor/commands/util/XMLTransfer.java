/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.editor.commands.util;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/** Clipboard transfer of XML source (UTF-8). */
public class XMLTransfer extends ByteArrayTransfer {

	private static final String TYPE = "xve-xml"; //$NON-NLS-1$
	private static final int ID = registerType(TYPE);
	private static final XMLTransfer INSTANCE = new XMLTransfer();

	public static XMLTransfer getInstance() {
		return INSTANCE;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE };
	}

	@Override
	protected void javaToNative(Object object, TransferData data) {
		super.javaToNative(object.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), data);
	}

	@Override
	protected Object nativeToJava(TransferData data) {
		byte[] b = (byte[]) super.nativeToJava(data);
		return b != null ? new String(b, java.nio.charset.StandardCharsets.UTF_8) : null;
	}
}
