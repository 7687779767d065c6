/*
 * Declares a toolbar-package preference page that adds nothing to NotesPreferencePage.
 */
package com.ibm.workplace.noteswc.preferences.toolbar;

import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

public class Basics extends NotesPreferencePage
{
}
