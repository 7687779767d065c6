package com.ibm.designer.domino.scripting;

/**
 * Splits a script into named parts (language, mode, document, text) that editors read and write by
 * the PART_ ids, and rebuilds the full expression from them.
 */
public interface IScriptContent {
	// Part IDs
	public static final String PART_LANGUAGE = "language"; //$NON-NLS-1$
	public static final String PART_TEXT = "text"; //$NON-NLS-1$
	public static final String PART_ELTEXT = "eltext"; //$NON-NLS-1$
	public static final String PART_DOCUMENT = "document"; //$NON-NLS-1$
	public static final String PART_MODE = "mode"; //$NON-NLS-1$
	
	// Mode values
	public static final String MODE_COMPUTED = "computed"; //$NON-NLS-1$
	public static final String MODE_VALUEBINDING = "valuebinding"; //$NON-NLS-1$

	/**
	 * Language ids are plug-in style identifiers, while the LG_*_LITERAL values are the short
	 * prefixes written inside expressions; JSFScriptContent maps one to the other.
	 */
	public static final String LG_UNDEFINED = "com.ibm.designer.domino.scripting.undefined"; //$NON-NLS-1$
	public static final String LG_JAVASCRIPT = "com.ibm.designer.domino.scripting.javascript_client"; //$NON-NLS-1$
	public static final String LG_XPATH = "com.ibm.workplace.designer.ide.xpath.editor"; //$NON-NLS-1$
	public static final String LG_EL = "com.ibm.designer.domino.scripting.el"; //$NON-NLS-1$
	public static final String LG_SERVER_JAVASCRIPT = "com.ibm.designer.domino.scripting.javascript"; //$NON-NLS-1$
	public static final String LG_LOTUS_SCRIPT = "com.ibm.designer.domino.scripting.lotusScript"; //$NON-NLS-1$
	public static final String LG_COMPONENTPARAM =  "com.ibm.designer.domino.scripting.componentParameterEditor"; //$NON-NLS-1$
	
	/**
	 * The literals as they appear in JSF expressions
	 */
	public static final String LG_XPATH_LITERAL = "xpath"; //$NON-NLS-1$
	public static final String LG_EL_LITERAL = "el"; //$NON-NLS-1$
	public static final String LG_JAVASCRIPT_LITERAL = "javascript"; //$NON-NLS-1$

	/**
	 * Languages the editor may offer for this content.
	 */
	public String[] acceptedLanguages();
	
	public String getPart(String partId);
	public void setPart(String partId,String value);
	
	/**
	 * Returns the full normalized value
	 */
	public String getExpression();
	
	/**
	 * Set the fixed mode: when true, no mode is allowed for the script
	 * @param fixedMode
	 */
	public void setModeFixed(boolean fixedMode);

	/**
	 * Return true if the mode is fixed in IScriptContent
	 * When the mode is fixed, the ContentAssist dialog does not contain
	 * the "Binding" check box and always use the mode of IScriptContent
	 * @return
	 */
	public boolean isModeFixed();
}
