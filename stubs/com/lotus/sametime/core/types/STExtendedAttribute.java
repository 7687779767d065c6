/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.types;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * An attribute of a user or place: a key and a value held as bytes (boolean: 2 bytes, int: 4, long: 8,
 * string: 2-byte length and UTF-8, or raw bytes; none for a key alone).
 */
public class STExtendedAttribute {

	private final int key;

	private final byte[] value;

	public STExtendedAttribute(int key) {
		this(key, new byte[0]);
	}

	public STExtendedAttribute(int key, byte[] value) {
		this.key = key;
		this.value = value == null ? new byte[0] : value;
	}

	public STExtendedAttribute(int key, boolean value) {
		this(key, new byte[] { 0, (byte) (value ? 1 : 0) });
	}

	public STExtendedAttribute(int key, int value) {
		this(key, ByteBuffer.allocate(4).putInt(value).array());
	}

	public STExtendedAttribute(int key, long value) {
		this(key, ByteBuffer.allocate(8).putLong(value).array());
	}

	public STExtendedAttribute(int key, String value) {
		this(key, encode(value));
	}

	private static byte[] encode(String s) {
		byte[] text = s.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(2 + text.length).putShort((short) text.length).put(text).array();
	}

	public int getKey() {
		return key;
	}

	public byte[] getValue() {
		return value;
	}

	public int getSize() {
		return value.length;
	}

	public boolean getBoolean() {
		for (byte b : value) {
			if (b != 0) {
				return true;
			}
		}
		return false;
	}

	public int getInt() {
		return value.length >= 4 ? ByteBuffer.wrap(value).getInt() : 0;
	}

	public String getString() {
		if (value.length < 2) {
			return ""; //$NON-NLS-1$
		}
		int len = ByteBuffer.wrap(value).getShort() & 0xffff;
		return new String(value, 2, Math.min(len, value.length - 2), StandardCharsets.UTF_8);
	}
}
