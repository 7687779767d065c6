/*
 * Declares a user-package preference page with no code beyond NotesPreferencePage.
 */
package com.ibm.workplace.noteswc.preferences.user;

import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

public class InternationalCalendar extends NotesPreferencePage
{
}
