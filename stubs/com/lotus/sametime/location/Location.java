/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.location;

/** Where a user is: place, number to call there and time zone. */
public class Location {

	private final boolean callMe;

	private final String city, countryName, state, phoneNumber, userDefinedLocationName, zipCode, timeZoneId,
			actualTimeZoneId;

	public Location(boolean callMe, String city, String countryName, String state, String phoneNumber,
			String userDefinedLocationName, String zipCode, String timeZoneId, String actualTimeZoneId) {
		this.callMe = callMe;
		this.city = city;
		this.countryName = countryName;
		this.state = state;
		this.phoneNumber = phoneNumber;
		this.userDefinedLocationName = userDefinedLocationName;
		this.zipCode = zipCode;
		this.timeZoneId = timeZoneId;
		this.actualTimeZoneId = actualTimeZoneId;
	}

	public boolean getCallMe() {
		return callMe;
	}

	public String getCity() {
		return city;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getState() {
		return state;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getUserDefinedLocationName() {
		return userDefinedLocationName;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public String getActualTimeZoneId() {
		return actualTimeZoneId;
	}
}
