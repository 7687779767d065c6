/*
 * Carries one where-was answer as seven values that the constructor sets and getters return; no
 * method changes them afterward.
 */
package com.ibm.collaboration.realtime.location.wals;

import java.util.Calendar;

/**
 * One answer of the where-was location service: where a user was last seen, when, and when last active.
 */
public class WasAt {
	private String user;
	/**
	 * Both Calendar fields are mutable objects, stored and returned by reference, so a caller that
	 * changes one changes what every holder of this WasAt sees.
	 */
	private Calendar timestamp;
	private Calendar activeTimestamp;
	private String location;
	private String city;
	private String stateProvince;
	private String countryCode;

	/**
	 * No argument is checked; any of them may be null, and its getter then returns null.
	 */
	public WasAt(String user, Calendar timestamp, Calendar activeTimestamp, String location, String city,
			String stateProvince, String countryCode) {
		this.user = user;
		this.timestamp = timestamp;
		this.activeTimestamp = activeTimestamp;
		this.location = location;
		this.city = city;
		this.stateProvince = stateProvince;
		this.countryCode = countryCode;
	}

	public String getUser() {
		return user;
	}

	public Calendar getTimestamp() {
		return timestamp;
	}

	public Calendar getActiveTimestamp() {
		return activeTimestamp;
	}

	public String getLocation() {
		return location;
	}

	public String getCity() {
		return city;
	}

	public String getStateProvince() {
		return stateProvince;
	}

	public String getCountryCode() {
		return countryCode;
	}
}
