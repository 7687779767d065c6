package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.registry.FacesProperty;

/**
 * The parsers here report problems through the config parser's problem handler and signal failure
 * by returning null.
 */
public interface FacesPropertyParser {
	/**
	 * Parses the property described by the given details.
	 * @param details
	 * @return the parsed property, or null if it could not be created
	 */
    public FacesProperty parse(IPropertyDetails details);
}
