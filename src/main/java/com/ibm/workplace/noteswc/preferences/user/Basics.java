/*
 * Declares a user-package preference page with an empty body, inheriting NotesPreferencePage
 * unchanged.
 */
package com.ibm.workplace.noteswc.preferences.user;

import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

public class Basics extends NotesPreferencePage
{
}
