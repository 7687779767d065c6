/*
 * Declares a user-package preference page that only inherits NotesPreferencePage behavior.
 */
package com.ibm.workplace.noteswc.preferences.user;

import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

public class InternationalBidi extends NotesPreferencePage
{
}
