/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.im;

import java.util.EventObject;

/** Something happened in a conversation: the text or data received, or the reason of a failure or close. */
public class ImEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Im im;

	private final String text;

	private final int dataType;

	private final int dataSubType;

	private final byte[] data;

	private final int reason;

	public ImEvent(Object source, Im im, String text, int dataType, int dataSubType, byte[] data, int reason) {
		super(source);
		this.im = im;
		this.text = text;
		this.dataType = dataType;
		this.dataSubType = dataSubType;
		this.data = data;
		this.reason = reason;
	}

	public Im getIm() {
		return im;
	}

	public String getText() {
		return text;
	}

	public int getDataType() {
		return dataType;
	}

	public int getDataSubType() {
		return dataSubType;
	}

	public byte[] getData() {
		return data;
	}

	public int getReason() {
		return reason;
	}
}
