package com.ibm.commons.icu;

import com.ibm.icu.text.Collator;

/**
 * Sorts strings for display in the order of the user's locale.
 */
public class StringSorter {

    public static Collator getCollatorInstance() {
        // A collator for the default locale, obtained on every call.
        return Collator.getInstance();
    }

    public static int compare(String s1, String s2) {
        // Locale order, not String.compareTo order.
        return getCollatorInstance().compare(s1, s2);
    }
}
