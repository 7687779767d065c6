package com.ibm.workplace.noteswc;

/**
 * IDs for Notes WebClient's default jobs.
 */
public final class NotesWcJobFamily {

	/**
	 * Returns a job family ID that is specific for Notes WebClient.
	 * @return The job family ID object.
	 */
	public static Object getObject() {
		// This object is compared with equals on Object, so family matching is by identity with
		// this single instance.
		return notesWcFamilyObj;
	}
	
	// The job family object
	private static Object notesWcFamilyObj = new Object();
}
