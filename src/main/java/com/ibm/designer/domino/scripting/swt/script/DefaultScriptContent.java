/*
 * Holds an editable script as three named string parts (language, document and text), read and
 * written through getPart and setPart, with the text also returned as the expression. Accepted
 * languages come from a settable array and fall back to a built-in list of three identifiers while
 * none is set.
 */
package com.ibm.designer.domino.scripting.swt.script;

import com.ibm.designer.domino.scripting.IScriptContent;

public class DefaultScriptContent implements IScriptContent {

    private String _text;
    private String _language;
    private String _document;
    private String[] _languages;
    
    /**
     * A new instance starts with empty text, the JavaScript language identifier and no document,
     * so getExpression returns "" rather than null until text is replaced.
     */
    public DefaultScriptContent() {
        _text = "";
        _language = "com.ibm.designer.domino.scripting.javascript";
        _document = null;
        _languages = null;
    }
    
    @Override
	public String[] acceptedLanguages() {
        // While no array is set, or after null is passed to setAcceptedLanguages, each call builds
        // a fresh default array, so a caller changing it does not affect later results.
        if(_languages == null) {
            return new String[] {"com.ibm.designer.domino.scripting.el",
            "com.ibm.designer.domino.scripting.javascript_client",
            "com.ibm.workplace.designer.ide.xpath.editor"};
        }
        return _languages;
    }

    @Override
	public String getPart(String partname) {
        // A null part name throws NullPointerException from equals; any unknown name returns null.
        if(partname.equals("language")) {
            return _language;
        } else if(partname.equals("document")) {
            return _document;
        } else if(partname.equals("text")) {
            return _text;
        } else {
            return null;
        }
    }

    /**
     * Unknown part names are ignored without error.
     */
    @Override
	public void setPart(String partname, String value) {
        if(partname.equals("language")) {
            _language = value;
        } else if(partname.equals("document")) {
            _document = value;
        } else if(partname.equals("text")) {
            _text = value;
        }
    }

    @Override
	public String getExpression() {
        return _text;
    }
    
    /**
     * Set the accepted languages.
     */
    public void setAcceptedLanguages(String[] newLanguages) {
        _languages = newLanguages;
    }

    /* 
     * (non-Javadoc)
     * @see com.ibm.designer.domino.scripting.IScriptContent#setModeFixed(boolean)
     */
    @Override
	public void setModeFixed(boolean fixed) {
    }

    /* 
     * (non-Javadoc)
     * @see com.ibm.designer.domino.scripting.IScriptContent#isModeFixed()
     */
    @Override
	public boolean isModeFixed() {
        // Mode is never reported as fixed, and setModeFixed stores nothing.
        return false;
    }

}
