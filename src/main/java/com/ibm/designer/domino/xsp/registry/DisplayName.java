/*
 * Localized display name with an optional language; getName returns the text held by
 * LocalizedString.
 */
package com.ibm.designer.domino.xsp.registry;

public class DisplayName extends LocalizedString {
    public DisplayName(String displayName, String lang) {
        super(displayName, lang);
    }
    public DisplayName(String displayName) {
    	super(displayName);
    }
    public String getName() {
        return getLocalized();
    }
}
