package com.ibm.xsp.registry.parse.property;

/**
 * Marker interface for switching property parsers.
 */
public interface SwitchingPropertyParser extends FacesPropertyParser {

}
