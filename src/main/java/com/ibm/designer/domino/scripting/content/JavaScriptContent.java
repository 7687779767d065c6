package com.ibm.designer.domino.scripting.content;

import com.ibm.designer.domino.scripting.IScriptContent;

/**
 * Client-side JavaScript content. The script text is both the expression and the "text" part.
 */
public class JavaScriptContent implements IScriptContent {

	private String text;
 	/**
 	 * Constructor.
 	 * 
 	 * @param script - the content of the script.
 	 */
	public JavaScriptContent(String script) {
		text = script;
	}

	public String[] acceptedLanguages() {
		return new String[] {"com.ibm.designer.domino.scripting.javascript_client"};
	}

	/* (non-Javadoc)
	 * @see com.ibm.designer.domino.scripting.IScriptContent#getJSFExpression()
	 */
	public String getJSFExpression() {
		return text;
	}

	/* (non-Javadoc)
	 * @see com.ibm.designer.domino.scripting.IScriptContent#getPart(java.lang.String)
	 */
	public String getPart(String key) {
		// The key must be non-null, because key.equals is called on it.
		if (key.equals("text")) {
			return text;
		}
		if (key.equals("language")) {
			// Read-only part. setPart ignores "language", so it always reports the client
			// JavaScript language.
			return "com.ibm.designer.domino.scripting.javascript_client";
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.designer.domino.scripting.IScriptContent#setPart(java.lang.String, java.lang.String)
	 */
	public void setPart(String key, String value) {
		// Only "text" can be written. Other keys are silently ignored.
		if (key.equals("text")) {
			text = value;
		}
		
	}

	/**
	 * @see com.ibm.designer.domino.scripting.IScriptContent#getExpression()
	 */
	public String getExpression() {
		return text;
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
