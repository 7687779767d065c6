package com.ibm.collaboration.realtime.quickfind;

/** Decides which quick-find results a widget offers. */
public interface QuickFindFilter {

	/**
	 * When a widget has a filter, it alone decides, including for results of named services.
	 */
	boolean isAllowable(QuickFindResult result);
}
