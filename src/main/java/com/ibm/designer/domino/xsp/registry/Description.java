/*
 * Localized description text with an optional language; getDescription returns the text held by
 * LocalizedString, unchanged.
 */
package com.ibm.designer.domino.xsp.registry;

public class Description extends LocalizedString {
    public Description(String description, String lang) {
        super(description, lang);
    }
    public Description(String description) {
    	super(description);
    }
    public String getDescription() {
        return getLocalized();
    }
}
