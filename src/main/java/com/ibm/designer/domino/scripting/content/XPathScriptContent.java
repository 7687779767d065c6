/*
 * Holds an XPath expression as mutable text for the XPath editor language; the JSF expression, the
 * expression and the "text" part all return that same string, and the mode is never fixed.
 */
package com.ibm.designer.domino.scripting.content;

import com.ibm.designer.domino.scripting.IScriptContent;

public class XPathScriptContent implements IScriptContent {

	private String text;
			
	public XPathScriptContent(String text) {
		this.text = text;
	}

	public String[] acceptedLanguages() {
		return new String[] {"com.ibm.workplace.designer.ide.xpath.editor"};
	}

	public String getJSFExpression() {
		return text;
	}

	public String getPart(String key) {
		// Only the "text" key is known, any other gives null, and a null key throws
		// NullPointerException from key.equals.
		if (key.equals("text")) {
			return text;
		}
		return null;
	}

	public void setPart(String key, String value) {
		// Keys other than "text" are ignored without error.
		if (key.equals("text")) {
			text = value;
		}
		
	}

	/**
	 * @see com.ibm.designer.domino.scripting.IScriptContent#getExpression()
	 */
	public String getExpression() {
		return getJSFExpression();
	}

    /**
     * specific language support
     */
	public void setModeFixed(boolean modeFixed) {
		// no op -- always editable, never fixed
	}

	/**
	 * specifics support
	 */
	public boolean isModeFixed() {
		return false;
	}

}
