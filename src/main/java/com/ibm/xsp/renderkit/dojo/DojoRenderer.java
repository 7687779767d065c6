package com.ibm.xsp.renderkit.dojo;

/**
 * Marker interface for Dojo renderers.
 */
public interface DojoRenderer {
}
