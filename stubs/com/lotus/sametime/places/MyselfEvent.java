/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

import java.util.EventObject;

/** Text or data was sent to the user in a place. */
public class MyselfEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final PlaceMember sender;

	private final String text;

	private final int dataType;

	private final byte[] data;

	public MyselfEvent(Object source, PlaceMember sender, String text, int dataType, byte[] data) {
		super(source);
		this.sender = sender;
		this.text = text;
		this.dataType = dataType;
		this.data = data;
	}

	public PlaceMember getSender() {
		return sender;
	}

	public String getText() {
		return text;
	}

	public int getDataType() {
		return dataType;
	}

	public byte[] getData() {
		return data;
	}
}
