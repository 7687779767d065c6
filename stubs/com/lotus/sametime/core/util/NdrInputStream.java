/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads what {@link NdrOutputStream} writes. Within a loaded mark, {@link #available()} counts the bytes
 * left in the block.
 */
public class NdrInputStream extends DataInputStream {

	private final ByteArrayInputStream bytes;

	private final int total;

	private final Deque<Integer> ends = new ArrayDeque<Integer>();

	public NdrInputStream(byte[] data) {
		this(new ByteArrayInputStream(data), data.length);
	}

	private NdrInputStream(ByteArrayInputStream in, int total) {
		super(in);
		this.bytes = in;
		this.total = total;
	}

	private int position() {
		return total - bytes.available();
	}

	/**
	 * Enter a marked block.
	 */
	public void loadMark() throws IOException {
		int len = readInt();
		ends.push(position() + len);
	}

	/**
	 * Skip what is left of the loaded blocks.
	 */
	public void skipMarks() throws IOException {
		while (!ends.isEmpty()) {
			int end = ends.pop();
			if (end > position()) {
				skipBytes(end - position());
			}
		}
	}

	public int available() throws IOException {
		int left = bytes.available();
		return ends.isEmpty() ? left : Math.max(0, Math.min(left, ends.peek() - position()));
	}
}
