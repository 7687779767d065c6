/*
 * Declares a user-package preference page with no members beyond NotesPreferencePage.
 */
package com.ibm.workplace.noteswc.preferences.user;

import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

public class Synchronization extends NotesPreferencePage
{
}
