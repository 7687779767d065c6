package com.ibm.commons.swt.controls;

/**
 * Told when a composite changed its children (so its container lays it out again).
 */
public interface CompositeChildrenListener {

	/**
	 * Called each time the composite's set of children has changed.
	 */
	void childrenChanged();
}
