/*
 * Base for localized text: it holds a string and a language, and the language stays null when the
 * one-argument constructor is used.
 */
package com.ibm.designer.domino.xsp.registry;

public abstract class LocalizedString {
    private String  _localized;
    private String  _lang;
    public LocalizedString(String localized, String lang) {
    	this(localized);
    	this._lang = lang;
    }
    public LocalizedString(String localized) {
        _localized = localized;
    }
    protected String getLocalized() {
        return _localized;
    }
    public String getLang() {
        return _lang;
    }
}
