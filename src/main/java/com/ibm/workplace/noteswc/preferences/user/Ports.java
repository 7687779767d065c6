/*
 * Declares a user-package preference page whose behavior comes entirely from NotesPreferencePage.
 */
package com.ibm.workplace.noteswc.preferences.user;

import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

public class Ports extends NotesPreferencePage
{
}
