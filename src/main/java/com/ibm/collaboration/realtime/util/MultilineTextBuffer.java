package com.ibm.collaboration.realtime.util;

import java.util.ArrayList;

/**
 *
 * This class manages setting of multi-line text for an entity like JFace
 * Tooltips or Status bars. The lines of text can have an optional header and
 * footer.
 */
public class MultilineTextBuffer {

	private static final String s_nl = System.getProperty("line.separator");

	// Configuration
	private final String m_headingText;
	private final String m_moreIndicator;

	private String m_footerText;

	private final ArrayList<String> m_textLines = new ArrayList<String>();
	private final ArrayList<Object> m_contextArray = new ArrayList<Object>();

	private final int m_maxLines;
	private boolean m_allowDuplicates = false;

	// A dummy context used for the String Associative Multiline Buffer use 
	private final Integer DUMMY_CONTEXT = new Integer(0); 

	//
	// Constructor
	//

	/**
	 * The class used to process/append multiline tooltip text.
	 * 
	 * @param headingText - header text
	 * @param maxLines - maximum number of lines that are shown.
	 * @param moreIndicator - text displayed when there are too many lines (> max)
	 */
	public MultilineTextBuffer(final String headingText, final int maxLines, final String moreIndicator) {

		// Configuration
		m_headingText = headingText;
		m_maxLines = maxLines;
		m_moreIndicator = moreIndicator;

	}

	/**
	 * Sets the footer text.
	 *
	 * @param footerText - set footer
	 */
	public void setFooterText(final String footerText) {

		m_footerText = footerText;

	}

	/**
	 *
	 * @return footer text
	 */
	public String getFooterText() {

		return m_footerText;

	}

	/**
	 * Set the flag that allows or prevents duplicate lines to be added into the multiline buffer
	 *
	 * @param allowDuplicates if true, duplicates allowed; if false, duplicates don't allowed
	 */
	public void setAllowDuplicates(final boolean allowDuplicates) {

		m_allowDuplicates = allowDuplicates;

	}

	/**
	 * Append text, indicate if successful.
	 *
	 * @param newText the new text
	 * @param context the context
	 * @return true if successful
	 */
	public boolean appendText(final String newText, Object context) {

		// Null text counts as success without adding anything; a rejected duplicate returns false.
		final boolean success;

		if(context == null)
			context = DUMMY_CONTEXT;

		// Check if null
		if(newText == null) {
			success = true;
		}
		else {

			if(m_allowDuplicates) {
				m_textLines.add(newText);
				m_contextArray.add(context);
				success = true;
			}
			else {

				// Assume not found
				boolean found = false;

				// Duplicate checks compare text only, so the same text with a different context is
				// still rejected.
				for(int nLines = 0; !found && nLines < m_textLines.size(); nLines++)
					found = (m_textLines.get(nLines)).equals(newText);

				// Success is if we did not find the text
				if(!found) {
					m_textLines.add(newText);
					m_contextArray.add(context);
					success = true;
				}
				else
					success = false;
			}
		}

		return (success);
	}

	/**
	 * Remove the given text
	 *
	 * @param textToRemove the text to remove
	 */
	public void removeText(final String textToRemove) {

		// Assume nothing was found
		boolean found = false;

		// Only the first matching line is removed; text lines and contexts are removed at the same
		// index to keep both lists aligned.
		for(int nLines = 0; !found && nLines < m_textLines.size(); nLines++) {
			found = ((m_textLines.get(nLines)).equals(textToRemove));
			if(found) {
				m_textLines.remove(nLines);
				m_contextArray.remove(nLines);
			}
		}
	}

	/**
	 * Remove using the context.
	 *
	 * @param context the context
	 */
	public void removeTextWithContext(final Object context) {

		// Assume nothing was found
		boolean found = false;

		// Remove the text given the context
		for(int nLines = 0; !found && nLines < m_textLines.size(); nLines++) {
			found = (m_contextArray.get(nLines)).equals(context);
			if(found) {
				m_textLines.remove(nLines);
				m_contextArray.remove(nLines);
			}
		}
	}

	/**
	 * Gets the text.
	 *
	 * @return the text
	 */
	public String getText() {

		// Container for the tooltip text
		final StringBuffer retTextBuf = new StringBuffer();

		// Assume there is no text to be added yet
		boolean isFirstLine = true;

		// Start with header line
		if(m_headingText != null) {
			retTextBuf.append(m_headingText);

			// Lines that follow the header need a preceding newline
			isFirstLine = false;
		}

		// Show up to the maximum number of lines
		final int lastLine = m_textLines.size() < m_maxLines ? m_textLines.size() : m_maxLines;
		for(int nLine = 0; nLine < lastLine; nLine++) {
			if(isFirstLine)
				isFirstLine = false;
			else
				retTextBuf.append(s_nl);

			retTextBuf.append(m_textLines.get(nLine));
		}

		// Add an indicator if there is more text than we want to show
		if((m_moreIndicator != null) && (lastLine < m_textLines.size())) {
			if(isFirstLine)
				isFirstLine = false;
			else
				retTextBuf.append(s_nl);

			retTextBuf.append(m_moreIndicator);
		}

		// Add footer if needed
		if(m_footerText != null) {
			// The footer is always preceded by a newline, even when nothing was printed before it.
			retTextBuf.append(s_nl);
			retTextBuf.append(m_footerText);
		}

		return retTextBuf.toString();
	}

	/**
	 * Gets the number of lines.
	 *
	 * @return number of lines
	 */
	public int getNumberOfLines() {

		return m_textLines.size();

	}

	/**
	 *  Get the text line string at <i>lineIndex<i>. Note
	 * 	that you should have checked how many lines is in buffer.
	 *
	 * @param lineIndex the line index to query
	 * @return the text for indicated line or null if input argument exceeds number of lines
	 */
	public String getTextAt(final int lineIndex) {

		String textAtLine = null;

		// Only the upper bound is checked; a negative index throws instead of returning null.
		if(lineIndex < m_textLines.size())
			textAtLine = m_textLines.get(lineIndex);

		return textAtLine;
	}

	/**
	 *  Get the context object at <i>lineIndex<i>. Note
	 * 	that you should have checked how many lines is in buffer.
	 *
	 * @param lineIndex - line index in buffer
	 * @return the context object or null if not found
	 */
	public Object getContextAt(final int lineIndex) {

		Object contextAtLine = null;

		if(lineIndex < m_contextArray.size())
			contextAtLine = m_contextArray.get(lineIndex);

		return contextAtLine;
	}

}
