/*
 * Lookup over every locale the JVM reports as available, sorted once by display name into a static
 * array that all instances share. Each entry's code is the locale's toString form and its label is
 * the display name.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.lookups.api.AbstractLookup;
import com.ibm.commons.util.QuickSort;
import com.ibm.commons.util.StringUtil;

import java.util.Locale;

/**
 * a lookup listing the available locales, sorted by display name
 * 
 *
 */
public class LangPickerLookup extends AbstractLookup {
	
	/**
	 * Filled and sorted by the first constructor call; size and the getters read it without
	 * checks.
	 */
	private static Locale[] lang_types;
	public static final String prefix="javascript"; //$NON-NLS-1$

	public LangPickerLookup() {
		if (lang_types==null) {
			lang_types = Locale.getAvailableLocales();
			new QuickSort.ObjectArray(lang_types) {
				public int compare(Object term1, Object term2){
					Locale compareTerm1 = (Locale)term1;
					Locale compareTerm2 = (Locale)term2;
					String displayName1 = compareTerm1.getDisplayName();
					String displayName2 = compareTerm2.getDisplayName();
					// Names are lowercased only when both are non-empty, so "dutch" and "Danish"
					// compare as "dutch" and "danish" and Danish sorts first; otherwise the raw
					// strings are compared.
					if (!StringUtil.isEmpty(displayName1) && !StringUtil.isEmpty(displayName2)) {
						return StringUtil.compareTo(displayName1.toLowerCase(),displayName2.toLowerCase());
					}
					return StringUtil.compareTo(displayName1, displayName2);
				}
			}.sort();
		}
	}
	
	public int size() {
		return lang_types.length;
	}
	
	public String getCode(int index) {
		// The code is the locale's toString form, for example en_US for Locale.US.
		return lang_types[index].toString();
	}
	
	public String getLabel(int index) {
		return lang_types[index].getDisplayName();
	}
	
}
