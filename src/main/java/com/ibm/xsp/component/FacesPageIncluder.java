package com.ibm.xsp.component;

/**
 * A component that includes another page (or custom control) under itself.
 */
public interface FacesPageIncluder {
}
