/*
 * Declares another toolbar-package preference page with no members of its own beyond
 * NotesPreferencePage.
 */
package com.ibm.workplace.noteswc.preferences.toolbar;

import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

public class Customize extends NotesPreferencePage
{
}
