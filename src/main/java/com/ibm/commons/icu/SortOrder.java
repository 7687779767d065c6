package com.ibm.commons.icu;

/**
 * The order of sorted items: none (as found), ascending or descending.
 */
public enum SortOrder {
	/**
	 * Reordering these changes their ordinal() values.
	 */
	NONE, ASCENDING, DESCENDING
}
