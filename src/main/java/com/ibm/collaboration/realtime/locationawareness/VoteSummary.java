package com.ibm.collaboration.realtime.locationawareness;

/**
 * One vote of the location server for where a network location is: country, postal code and the
 * postal location (place name). Two summaries are equal when all three match.
 */
public class VoteSummary {
	private String countryCode;
	private String postalCode;
	private String postalLocation;

	public VoteSummary(String countryCode, String postalCode, String postalLocation) {
		this.countryCode = countryCode;
		this.postalCode = postalCode;
		this.postalLocation = postalLocation;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getPostalLocation() {
		return postalLocation;
	}

	/**
	 * Null fields are equal only to null fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VoteSummary)) {
			return false;
		}
		VoteSummary other = (VoteSummary) obj;
		return same(countryCode, other.countryCode) && same(postalCode, other.postalCode)
				&& same(postalLocation, other.postalLocation);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Null fields become "null" in the text, so equal summaries always hash alike. The "|"
		// separators keep ("1","23") apart from ("12","3").
		return (countryCode + "|" + postalCode + "|" + postalLocation).hashCode();
	}
}
