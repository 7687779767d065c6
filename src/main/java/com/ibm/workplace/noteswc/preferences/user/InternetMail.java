/*
 * Declares a user-package preference page that adds nothing to NotesPreferencePage.
 */
package com.ibm.workplace.noteswc.preferences.user;

import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

public class InternetMail extends NotesPreferencePage
{
}
