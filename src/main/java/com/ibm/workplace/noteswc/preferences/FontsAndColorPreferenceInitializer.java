/*
 * Registers defaults in the plugin preference store for font size and family, fonts for read and
 * unread mail, and their colors; setDefault leaves values the user has saved in effect.
 */
package com.ibm.workplace.noteswc.preferences;

import com.ibm.workplace.noteswc.NoteswcPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class FontsAndColorPreferenceInitializer {
	public static void initialize() {
		IPreferenceStore store = NoteswcPlugin.getDefault().getPreferenceStore();
		
		store.setDefault("pref.font.size", FontsAndColorsHelper.getSystemFontSize());
		store.setDefault("pref.font.family",FontsAndColorsHelper.getDefaultFontFamily());
		
		// set default value for Read/Unread Font
		store.setDefault("pref.read.mail.font", FontsAndColorsHelper.NORMAL);
		store.setDefault("pref.unread.mail.font", FontsAndColorsHelper.BOLD);
		
		// set default value for Read/Unread Color
		store.setDefault("pref.unread.mail.color", "000,000,000");
		store.setDefault("pref.read.mail.color","099,101,099");
	}

}
