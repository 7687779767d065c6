/*
 * Holds the seven text parts of a location as a serializable value object with plain getters and
 * setters: personal name, country code, postal code, postal location, city, state or province, and
 * time zone. equals and hashCode both look at all seven fields and treat null as a value in its
 * own right. Two instances built from the same strings, nulls included, are therefore equal and
 * hash alike, so they can serve as map keys or set members.
 */
package com.ibm.collaboration.realtime.locationawareness;

import java.io.Serializable;

public class Location implements Serializable{

	private String personalLocation;
	private String countryCode;
	private String postalCode;
	private String postalLocation;
	private String city;
	private String stateProvince;
	private String timezone;

	/**
	 * Leaves every field null until the setters fill it.
	 */
	public Location(){

	}
	
	/**
	 * Parameters map to fields in the order listed, and the last one becomes the time zone. No
	 * argument is checked or trimmed.
	 */
	public Location (String personal_loc, String country_code, String postal_code,
			String postal_location, String city, String state_province, String timezone_str){
		personalLocation = personal_loc;
		countryCode = country_code;
		postalCode = postal_code;
		postalLocation = postal_location;
		this.city = city;
		stateProvince = state_province;
		timezone = timezone_str;
	}

	/**
	 * @return the personal_location
	 */
	public String getPersonalLocation() {
		return personalLocation;
	}
	/**
	 * @param personal_location the personal_location to set
	 */
	public void setPersonalLocation(String personal_location) {
		this.personalLocation = personal_location;
	}

	/**
	 * @return the countryCode
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * @param countryCode the countryCode to set
	 */
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * @return the postalCode
	 */
	public String getPostalCode() {
		return postalCode;
	}

	/**
	 * @param postalCode the postalCode to set
	 */
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	/**
	 * @return the postalLocation
	 */
	public String getPostalLocation() {
		return postalLocation;
	}

	/**
	 * @param postalLocation the postalLocation to set
	 */
	public void setPostalLocation(String postalLocation) {
		this.postalLocation = postalLocation;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the stateProvince
	 */
	public String getStateProvince() {
		return stateProvince;
	}

	/**
	 * @param stateProvince the stateProvince to set
	 */
	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}

	/**
	 * @return the timezone
	 */
	public String getTimezone() {
		return timezone;
	}

	/**
	 * @param timezone the timezone to set
	 */
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	
	/**
	 * Both methods are synchronized on this instance, so no other synchronized call on this object
	 * runs while its fields are read. The other object's fields are read through its getters.
	 */
	@Override
	synchronized public boolean equals(Object rhs) {
		// Rejects null and any object that is not a Location before the cast below. Subclasses of
		// Location pass the instanceof test.
		if (rhs == null || !(rhs instanceof Location)) {
			return false;
		}

		Location Loc_rhs = (Location) rhs;
		// The same reference returns true without comparing any fields.
		if (this == rhs) {
			return true;
		}
		// A field matches when both sides are null or both hold equal strings. A null on one side
		// only fails: for example, city null here and "Paris" there gives false. All seven fields
		// must match.
		return (
				(this.personalLocation == null && Loc_rhs.getPersonalLocation() == null) ||
				this.personalLocation != null && 
				this.personalLocation.equals(Loc_rhs.getPersonalLocation()))
				&&
				(
				(this.countryCode == null && Loc_rhs.getCountryCode() == null) ||
				this.countryCode!= null && 
				this.countryCode.equals(Loc_rhs.getCountryCode()))
				&&
				(
				(this.postalCode == null && Loc_rhs.getPostalCode() == null) ||
				this.postalCode!= null && 
				this.postalCode.equals(Loc_rhs.getPostalCode()))
				&&
				(
				(this.postalLocation == null && Loc_rhs.getPostalLocation() == null) ||
				this.postalLocation!= null && 
				this.postalLocation.equals(Loc_rhs.getPostalLocation()))
				&&
				(
				(this.city == null && Loc_rhs.getCity() == null) ||
				this.city!= null && 
				this.city.equals(Loc_rhs.getCity()))
				&&
				(
				(this.stateProvince == null && Loc_rhs.getStateProvince() == null) ||
				this.stateProvince!= null && 
				this.stateProvince.equals(Loc_rhs.getStateProvince()))
				&&
				(
				(this.timezone == null && Loc_rhs.getTimezone() == null) ||
				this.timezone!= null && 
				this.timezone.equals(Loc_rhs.getTimezone()));
	}
	
	@Override
	synchronized public int hashCode(){
		// Starts at 1 and adds the hash of every non-null field, so an all-null location hashes to
		// 1, and int overflow wraps silently. Because the sum uses the same fields that equals
		// compares, equal objects always get equal hashes.
		int hashcodeVal = 1;
		if (getPersonalLocation() != null){
			hashcodeVal += getPersonalLocation().hashCode();
		}
		if (getCountryCode() != null){
			hashcodeVal += getCountryCode().hashCode();
		}
		if (getPostalCode()!= null){
			hashcodeVal += getPostalCode().hashCode();
		}
		if (getPostalLocation() != null){
			hashcodeVal += getPostalLocation().hashCode();
		}
		if (getCity() != null){
			hashcodeVal += getCity().hashCode();
		}
		if (getStateProvince() != null){
			hashcodeVal += getStateProvince().hashCode();
		}
		if(getTimezone()!=null){
			hashcodeVal += getTimezone().hashCode();
		}
		return hashcodeVal;
		
	}
	
}
