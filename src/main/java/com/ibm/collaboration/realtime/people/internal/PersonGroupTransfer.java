package com.ibm.collaboration.realtime.people.internal;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag and drop of persons and groups (an Object[] of Person and Group) inside the client: the
 * objects stay in this JVM, the native transfer carries only a token for them.
 */
public class PersonGroupTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.ibm.collaboration.realtime.people.PersonGroupTransfer"; //$NON-NLS-1$
	/**
	 * Registered with the platform once, when the class loads.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final PersonGroupTransfer INSTANCE = new PersonGroupTransfer();

	/**
	 * Only the latest drag is kept; a new drag replaces its objects and token.
	 */
	private Object[] objects;
	private long token;

	public static PersonGroupTransfer getInstance() {
		return INSTANCE;
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected void javaToNative(Object object, TransferData transferData) {
		synchronized (this) {
			objects = (Object[]) object;
			// The token ties a drop to the latest drag in this JVM; bytes from another process or
			// from an older drag give null.
			token = System.nanoTime();
		}
		// Only digits and a minus sign, so the default charset encodes the same way on both ends.
		super.javaToNative(Long.toString(token).getBytes(), transferData);
	}

	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		synchronized (this) {
			// Missing native data gives null.
			return bytes != null && Long.toString(token).equals(new String(bytes)) ? objects : null;
		}
	}

	protected boolean validate(Object object) {
		// Any Object[] is accepted; its elements are not checked.
		return object instanceof Object[];
	}
}
