/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.core.constants;

import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/** The encryption level of a channel or meeting (the in-process community does not encrypt). */
public class EncLevel {

	public static final EncLevel ENC_LEVEL_NONE = new EncLevel(0);

	public static final EncLevel ENC_LEVEL_RC2_40 = new EncLevel(1);

	public static final EncLevel ENC_LEVEL_RC2_128 = new EncLevel(2);

	private final int level;

	private EncLevel(int level) {
		this.level = level;
	}

	public EncLevel(NdrInputStream in) throws IOException {
		this(in.readShort());
	}

	public void dump(NdrOutputStream out) throws IOException {
		out.writeShort(level);
	}

	public boolean equals(Object o) {
		return o instanceof EncLevel && ((EncLevel) o).level == level;
	}

	public int hashCode() {
		return level;
	}
}
