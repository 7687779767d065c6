package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

public class LocationRule {

	private String _locationName = null;
	private Rule _rule = null;
	
	@SuppressWarnings("unused")
	private LocationRule() {

	}
	
	LocationRule(String locationName, Rule rule) {
		// The wildcard name "$*$" is stored as null, which makes isApplicable accept every
		// location.
		if (!"$*$".equals(locationName)) {
			_locationName = locationName;
		}
		_rule = rule;
	}
	
	/**
	 * @return The location name
	 */
	public String getLocationName() {
		return _locationName;
	}
	
	/**
	 * @return The rule
	 */
	public Rule getRule() {
		return _rule;
	}
	
	/**
	 * 
	 * @param locationName
	 * @return true if no location name present, or location names match, otherwise false 
	 */
	public boolean isApplicable(String locationName) {
		if (_locationName != null) {
			// Exact, case-sensitive match; a null argument never matches a named rule.
			return (_locationName.equals(locationName));
		} else {
			return true;
		}
	}
}
