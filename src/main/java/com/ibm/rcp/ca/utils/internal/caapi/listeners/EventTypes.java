/*
 * Integer codes that events carry and that listener registries match on when choosing whom to
 * notify.
 */
package com.ibm.rcp.ca.utils.internal.caapi.listeners;

/**
* <p>Listener event type definitions.</p>
* 
*/
public interface EventTypes {
	/**
	 * ListenerBase treats 0 as an empty slot, so 0 is not usable as a real event type.
	 */
	public static final int RESERVED = 0;
	public static final int PREF_DEL = 1;
	public static final int PREF_MOD = 2;
	public static final int PREF_ADD = 3;
	public static final int PREF_RENAME = 4;	
	public static final int TITLE_CHANGE = 4;
	public static final int DESC_CHANGE = 5;
	
	/**
	 * Codes are grouped by tens: components in the 10s, pages in the 20s, wires in the 30s.
	 */
	public static final int COMP_ADDED = 10;
	public static final int COMP_REMOVED = 11;
	public static final int COMP_MODIFIED = 12;

	public static final int PAGE_ADDED = 20;
	public static final int PAGE_REMOVED = 21;
	public static final int PAGE_MODIFIED = 22;
	
	public static final int WIRE_ADDED = 30;
	public static final int WIRE_REMOVED = 31;
}
