/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STObject;

import java.util.EventObject;

/** Attributes of a watched user or server, or of the user, changed or were removed. */
public class AttributeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final STObject watchedObject;

	private final STExtendedAttribute[] attributeList;

	private final int attributeKey;

	private final int reason;

	public AttributeEvent(Object source, STObject watchedObject, STExtendedAttribute[] attributeList, int attributeKey,
			int reason) {
		super(source);
		this.watchedObject = watchedObject;
		this.attributeList = attributeList;
		this.attributeKey = attributeKey;
		this.reason = reason;
	}

	public STObject getWatchedObject() {
		return watchedObject;
	}

	public STExtendedAttribute[] getAttributeList() {
		return attributeList;
	}

	/**
	 * @return the first attribute, or null
	 */
	public STExtendedAttribute getAttribute() {
		return attributeList == null || attributeList.length == 0 ? null : attributeList[0];
	}

	public int getAttributeKey() {
		return attributeKey;
	}

	public int getReason() {
		return reason;
	}
}
