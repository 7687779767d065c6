package com.ibm.commons.script.editor;

/**
 * Tag interface with no methods; implementing it is the whole contract, so callers test for it
 * with instanceof.
 */
public interface IHostActionMarker {
	// Marker interface
}
