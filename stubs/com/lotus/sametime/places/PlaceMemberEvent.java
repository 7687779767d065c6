/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.core.types.STExtendedAttribute;

import java.util.EventObject;

/** An attribute of a place member changed or was removed. */
public class PlaceMemberEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final PlaceMember placeMember;

	private final STExtendedAttribute attribute;

	private final int attributeKey;

	public PlaceMemberEvent(Object source, PlaceMember placeMember, STExtendedAttribute attribute, int attributeKey) {
		super(source);
		this.placeMember = placeMember;
		this.attribute = attribute;
		this.attributeKey = attributeKey;
	}

	public PlaceMember getPlaceMember() {
		return placeMember;
	}

	public STExtendedAttribute getAttribute() {
		return attribute;
	}

	public int getAttributeKey() {
		return attributeKey;
	}
}
