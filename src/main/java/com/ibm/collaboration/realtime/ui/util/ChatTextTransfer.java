/*
 * Moves chat text through the clipboard and drag-and-drop as UTF-8 bytes under one registered type
 * name, through a single shared instance.
 */
package com.ibm.collaboration.realtime.ui.util;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/** Clipboard and drag type of chat text: plain text in UTF-8 under the client's own type name. */
public class ChatTextTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.ibm.collaboration.realtime.chattext"; //$NON-NLS-1$
	/**
	 * Registered once at class load; declared before INSTANCE so the id is set when the instance
	 * exists.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final ChatTextTransfer INSTANCE = new ChatTextTransfer();

	public static ChatTextTransfer getInstance() {
		return INSTANCE;
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected void javaToNative(Object object, TransferData transferData) {
		// Anything other than a String, or an unsupported type, is left unconverted.
		if (object instanceof String && isSupportedType(transferData)) {
			super.javaToNative(((String) object).getBytes(StandardCharsets.UTF_8), transferData);
		}
	}

	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		// No data gives null rather than an empty string.
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}
}
