/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

import java.util.EventObject;

/** Something happened to the user in a place. */
public class PlaceEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Place place;

	private final Section section;

	private final int reason;

	public PlaceEvent(Object source, Place place, Section section, int reason) {
		super(source);
		this.place = place;
		this.section = section;
		this.reason = reason;
	}

	public Place getPlace() {
		return place;
	}

	public Section getSection() {
		return section;
	}

	public int getReason() {
		return reason;
	}
}
