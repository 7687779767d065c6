package com.ibm.xsp.renderkit.dojo;

/**
 * Marker interface for dojo renderers.
 */
public interface FacesDojoRenderer {
}
