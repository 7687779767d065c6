/*
 * Process-wide static slots for a bookmark array and whether it was fetched.
 */
package com.ibm.workplace.navigator.notes;

public class NotesBookmarks {
	
	public static Object[] bookmarks = null;
	public static boolean bookmarksFetched = false;

}
