package com.ibm.commons.swt.controls;

/**
 * A composite whose children change while it is shown.
 */
public interface CompositeWithDynamicChildren {

	/**
	 * The listener is told each time the children change.
	 */
	void addCompositeChildrenListener(CompositeChildrenListener listener);

	void removeCompositeChildrenListener(CompositeChildrenListener listener);
}
