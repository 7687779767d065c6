/*
 * Declares a user-package preference page with only an empty no-argument constructor.
 */
package com.ibm.workplace.noteswc.preferences.user;

import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

public class Replication extends NotesPreferencePage {
	public Replication() {
	}
}
