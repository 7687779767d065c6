package com.ibm.designer.prj.resources.commons;

import com.ibm.commons.icu.SortOrder;

/**
 * Chooses and orders the design elements that a project lookup returns.
 */
public interface IDesignElementFilter {

	/** Keeps every element, sorted by name. */
	IDesignElementFilter SORTING_ASCENDING = new IDesignElementFilter() {
		public SortOrder getSortOrder() {
			return SortOrder.ASCENDING;
		}
		public boolean accept(IDesignElement element) {
			return true;
		}
	};

	/**
	 * Only orders the result; which elements stay is decided by accept.
	 */
	SortOrder getSortOrder();

	/**
	 * False leaves the element out of the result.
	 */
	boolean accept(IDesignElement element);
}
