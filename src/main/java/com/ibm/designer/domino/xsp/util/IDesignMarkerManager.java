package com.ibm.designer.domino.xsp.util;

/**
 * Holds marker type ids. Both constants carry the same string, so markers created under either
 * name share one type.
 */
public interface IDesignMarkerManager {
	public static final String XSP_MARKER_ID = "com.ibm.designer.domino.ide.resources.designerproblem";
	public static final String XMLDB_MARKER_ID = "com.ibm.designer.domino.ide.resources.designerproblem";
}
