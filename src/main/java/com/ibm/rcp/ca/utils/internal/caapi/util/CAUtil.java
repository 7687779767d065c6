package com.ibm.rcp.ca.utils.internal.caapi.util;

import java.rmi.dgc.VMID;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;

/**
 * Contains various utility functions for use within CA Utilities
 * 
 */
public class CAUtil {

	private static Map languages = new HashMap();

	private static Map reverse = new HashMap();

	static {
		// Each code is a language with an optional country after '_'; these keys are the only
		// codes getCurrentLangCode returns from Platform.getNL.
		String[] codes = new String[] { "ar", "pt_BR", "ca", "cs", "da", "nl",
				"en", "fi", "fr", "de", "el", "iw", "hu", "it", "ja", "ko",
				"no", "pl", "pt", "ro", "ru", "zh", "sk", "sl", "es", "sv",
				"th", "zh_TW", "tr", "uk" };

		for (int i = 0; i < codes.length; i++) {
			String[] strs = codes[i].split("_");
			String lang = strs[0];
			String country = "";
			if (strs.length > 1)
				country = strs[1];

			Locale l = new Locale(lang, country);
			String nicename = l.getDisplayLanguage();

			// Right-to-left layouts put the country name first. For example, "zh_TW" gives
			// "country) language)".
			if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
				if (country.length() != 0)
					nicename = (l.getDisplayCountry()) + ") " + nicename + ")";
			} else {
				if (country.length() != 0)
					nicename = nicename + " (" + l.getDisplayCountry() + ")";
			}

			// The reverse map is keyed by display name, so two codes with the same display name
			// would make the later one replace the earlier in reverse.
			languages.put(codes[i], nicename);
			reverse.put(nicename, codes[i]);
		}

	}

	/**
	 * Converts from a java Locale object to an LWP lang code
	 * 
	 * @param l
	 *            The Locale to conver to a LangCode
	 * @return A language code in String format
	 */
	public static String langCodeFromLocale(Locale l) {
		String lang = l.getLanguage();
		// The variant is added only when a country exists; with an empty country the variant is
		// dropped.
		if (!l.getCountry().equals("")) {
			lang = lang + "_" + l.getCountry();
			if (!l.getVariant().equals("")) {
				lang = lang + "_" + l.getVariant();
			}
		}
		return lang;
	}

	/**
	 * Gets the current locale for this JVM
	 * 
	 * @return The LangCode for the current locale for this JVM.
	 */
	public static String getCurrentLangCode() {
		try {
			String lang = Platform.getNL();
			// The lookup tries the full code first, then just its first two characters, and falls
			// back to "en" when neither is known.
			if (languages.containsKey(lang))
				return lang;
			// A code shorter than two characters throws StringIndexOutOfBoundsException here
			// rather than falling back.
			if (languages.containsKey(lang.substring(0, 2)))
				return lang.substring(0, 2);
			else
				return "en";
		} catch (NullPointerException e) {
			// When Platform.getNL gives null, the JVM default language is returned, even if it is
			// not in the table.
			return Locale.getDefault().getLanguage();
		}
	}

	/**
	 * Gets the current locale for this JVM
	 * 
	 * @return The locale for the current locale for this JVM.
	 */
	public static Locale getCurrentLocale() {
		return localeFromLangCode(getCurrentLangCode());
	}

	/**
	 * Converts from an LWP lang code to a java Locale object
	 * 
	 * @param s
	 *            The LangCode to convert into a Locale
	 * @return A Locale representing the passed in language code s
	 */
	public static Locale localeFromLangCode(String s) {
		String lang = "";
		String country = "";
		String variant = "";
		// Parts are read in order language_country_variant. For example, "pt_BR" gives language
		// "pt" and country "BR", and extra parts are ignored.
		String[] strs = s.split("_");
		if (strs.length > 2)
			variant = strs[2];
		if (strs.length > 1)
			country = strs[1];
		if (strs.length > 0)
			lang = strs[0];

		return new Locale(lang, country, variant);
	}

	/**
	 * Creates a new UUID
	 * 
	 * @return A unique DB id (UUID)
	 */
	public static String createUniqueId() {
		// create an identifier that is unique across space and time
		VMID vminstance = new VMID();
		// Base64 can end in '=' padding, which is changed to '_' below.
		String id = new String(Base64.encodeBase64(vminstance
				.toString().getBytes()));
		// substitute a '_' for the '=' character
		id = id.replace('=', '_');
		return id;
	}

	/**
	 * This function is used to check parameter values to make sure they are not
	 * equal to something in a bad list. For the most part this will be used to
	 * makes sure Unique column names for the database don't have any non-db
	 * allowable character in them
	 * 
	 * @param parameter the parameter value to check
	 * @param chars	the list of invalid values or characters
	 * @return boolean true of string only contains allowable values
	 */
	public static boolean validateTextInput(String parameter, char[] chars) {
		// A null parameter counts as valid. A null chars array throws only when the parameter is
		// not empty.
		if (null != parameter) {
			for (int i = 0; i < parameter.length(); i++) {
				for (int j = 0; j < chars.length; j++) {
					if (parameter.charAt(i) == chars[j])
						return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * This function is used to strip out parameter invalid values to make sure they are not
	 * equal to something in a bad list. For the most part this will be used to
	 * makes sure Unique column names for the database don't have any non-db
	 * allowable character in them
	 * 
	 * @param parameter the parameter value to check
	 * @param chars	the list of invalid values or characters
	 * @return parameter with only valid values
	 */
	public static String cleanText(String parameter, char[] chars) {
		String params = "";
		if (null != parameter) {
			// Every match is dropped, and a null parameter gives an empty string rather than null.
			for (int i = 0; i < parameter.length(); i++) {
				boolean found = false;
				for (int j = 0; j < chars.length; j++) {
					if (parameter.charAt(i) == chars[j]) {
						found = true;
					}
				}
				if (found == false) {
					params = params + parameter.charAt(i);
				}
			}
		}
		return params;
	}
	
	/**
	 * Joins the given characters, each followed by a space.
	 * 
	 * @return String values of all parameter
	 */
	public static String spaceCharacters(char[] chars) {
		String params = "";
		for (int j = 0; j < chars.length; j++) {
			// Every character is followed by a space, including the last, so the result ends with
			// a space.
			params = params + chars[j] + " ";
		}
		return params;
	}
	/**
	 * This method is to verify that the name of a preference is valid.
	 * Valid characters are Java identifier parts plus '-' and '.'.
	 * Each invalid character is appended to error, followed by a space.
	 * 
	 * @param name the preferenceNameToBeValidated
	 * @param error receives the invalid characters found
	 * @return true if the preferenceName name is valid, false otherwise
	 */
	public static boolean validatePreferenceName(String name, StringBuffer error) {
		boolean valid = true;
		// A null or empty name counts as valid here; validatePreferenceNameStart rejects it.
		if ((null != name) && (name.length() > 0)) {
			for (int i = 0; i < name.length(); i++) {
				char ch = name.charAt(i);
				String chStr = name.substring(i,i+1);
				// The error buffer is only added to and never cleared, so it must start empty for
				// the result to list just this name's errors.
				if (!Character.isJavaIdentifierPart(ch) && !chStr.equals("-") && !chStr.equals(".")) {
					valid = false;
					error.append(ch).append(" ");
				}
			}
		}
		return valid;
	}
	
	/**
	 * This method is to verify that the name of a preference starts
	 * with a letter.
	 * 
	 * @param name the preferenceName to be validated
	 * @return true if the preferenceName name is valid, false otherwise
	 */
	public static boolean validatePreferenceNameStart(String name) {
		boolean valid = false;
		if ((null != name) && (name.length() > 0)) {
			if(Character.isLetter(name.charAt(0))){
				valid = true;
			}	
		}
		return valid;
	}
	
	/**
	 * Formats the preference list so that it can be parsed correctly by the UI
	 * 
	 * @param list The list to format
	 * @return The formated list
	 */
	public static String prefUIFormat(String list) {
		// Order matters: existing ';' are escaped first, then "::" becomes ';'. For example,
		// "a;b::c" becomes "a\;b;c".
		return list.replaceAll(";", "\\\\;").replaceAll("::", ";");
	}
	
}
