package com.ibm.designer.domino.constants;

/**
 * Tag names of the page core namespace.
 */
public class XSPTagNames {

	/** Core tags whose content is laid out as paragraphs (text and inline controls). */
	public static final String[] XSP_TAGS_PARAGRAPH_CONTAINER = { "view", "div", "panel", "tabPanel", "section", "td", "callback" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
}
