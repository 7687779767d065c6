package com.ibm.xsp.registry;

/**
 * Represents a Facet from a faces definition
 */
public interface FacesFacet extends FacesExtensibleNode {
	/**
	 * This is the key under which component definitions register the facet.
	 */
	String getFacetName();
}
