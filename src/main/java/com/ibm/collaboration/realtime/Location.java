/*
 * Plain holder of a person's location. Each string and the call-me flag stay null or false until
 * set, and no setter checks or changes its value.
 */
package com.ibm.collaboration.realtime;

import java.util.HashMap;

/**
 * Where a person is: the place, time zone, the number to call there and custom attributes.
 */
public class Location {

	private String userDefinedLocationName, city, state, postalCode, countryName, phoneNumber;

	/**
	 * The two time zone ids are kept side by side, and neither setter touches the other.
	 */
	private String timeZoneId, actualTimeZoneId;

	private boolean callMe;

	/**
	 * Starts as an empty map, so getCustomAttributes returns non-null until setCustomAttributes is
	 * given null.
	 */
	private HashMap customAttributes = new HashMap();

	public String getUserDefinedLocationName() {
		return userDefinedLocationName;
	}

	public void setUserDefinedLocationName(String name) {
		this.userDefinedLocationName = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public String getActualTimeZoneId() {
		return actualTimeZoneId;
	}

	public void setActualTimeZoneId(String actualTimeZoneId) {
		this.actualTimeZoneId = actualTimeZoneId;
	}

	public boolean getCallMe() {
		return callMe;
	}

	public void setCallMe(boolean callMe) {
		this.callMe = callMe;
	}

	public HashMap getCustomAttributes() {
		// Returns the held map itself, so entries added through it change this location.
		return customAttributes;
	}

	public void setCustomAttributes(HashMap customAttributes) {
		// Keeps the caller's map by reference, so later changes the caller makes to that map show
		// here.
		this.customAttributes = customAttributes;
	}
}
