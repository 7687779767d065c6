package com.ibm.collaboration.realtime.ui.util;

/** Rewrites the parts of HTML that an HTMLUtils instance walks through. */
public interface HTMLUtilsAdapter {

	/** The text between two tags, rewritten. */
	String processText(String text);

	/** A whole tag ("<...>"), rewritten. */
	String processTag(String tag);

	/** The value of the tag parameter being looked at, rewritten. */
	String processParm(String parm);
}
