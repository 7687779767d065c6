/*
 * Declares a toolbar-package preference page whose behavior comes entirely from
 * NotesPreferencePage.
 */
package com.ibm.workplace.noteswc.preferences.toolbar;

import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

public class Toolbars extends NotesPreferencePage
{
}
