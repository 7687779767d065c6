/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the toolkit's wire format: big-endian values, strings as modified UTF-8, and marked blocks
 * prefixed with their length.
 */
public class NdrOutputStream extends DataOutputStream {

	private final Deque<Integer> marks = new ArrayDeque<Integer>();

	/** the length of each closed block, by the place of its length */
	private final Map<Integer, Integer> lengths = new HashMap<Integer, Integer>();

	public NdrOutputStream() {
		super(new ByteArrayOutputStream());
	}

	/**
	 * Start a block whose length is written when the marks are dumped.
	 */
	public void startMark() throws IOException {
		flush();
		marks.push(size());
		writeInt(0);
	}

	/**
	 * Close every open block, writing its length.
	 */
	public void dumpMarks() throws IOException {
		flush();
		while (!marks.isEmpty()) {
			int at = marks.pop();
			lengths.put(at, size() - at - 4);
		}
	}

	public byte[] toByteArray() {
		byte[] bytes = ((ByteArrayOutputStream) out).toByteArray();
		for (Map.Entry<Integer, Integer> e : lengths.entrySet()) {
			int at = e.getKey(), len = e.getValue();
			bytes[at] = (byte) (len >>> 24);
			bytes[at + 1] = (byte) (len >>> 16);
			bytes[at + 2] = (byte) (len >>> 8);
			bytes[at + 3] = (byte) len;
		}
		return bytes;
	}
}
