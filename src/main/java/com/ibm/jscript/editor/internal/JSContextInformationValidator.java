/*
 * Decides how long a parameter hint stays open and bolds the parameter under the caret. install
 * records the hint, the viewer and the offset where the hint began. Both isContextInformationValid
 * and updatePresentation then count characters from that offset up to the caret with getCharCount.
 * curPosition keeps the last highlighted parameter index between calls to updatePresentation, so a
 * call at an unchanged index leaves the styling as it is.
 */
package com.ibm.jscript.editor.internal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationPresenter;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

/**
 * JSContextInformationValidator
 * 
 */
public class JSContextInformationValidator implements IContextInformationValidator, IContextInformationPresenter {

	private IContextInformation	info;
	private ITextViewer			viewer;
	private int					offset;
	private int					curPosition = -1;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.IContextInformationValidator#install(org.eclipse.jface.text.contentassist.IContextInformation, org.eclipse.jface.text.ITextViewer, int)
	 */
	public void install(IContextInformation info, ITextViewer viewer,
			int offset) {
		this.info = info;
		this.viewer = viewer;
		this.offset = offset;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.IContextInformationValidator#isContextInformationValid(int)
	 */
	public boolean isContextInformationValid(int position) {
		try {
			// A caret before the hint's start offset closes the hint.
			if (position < offset) {
				return false;
			}
			
			IDocument document = viewer.getDocument();
			IRegion lineInfo = document.getLineInformationOfOffset(offset);
			// The hint is valid only on the line that holds the start offset, so moving past that
			// line's end closes it.
			if (position > lineInfo.getOffset() + lineInfo.getLength()) {
				return false;
			}
			
			// valid as long as the opening bracket has not been closed
			int bracketCount = getCharCount(document, offset, position, '(', ')');
			// Each ')' beyond the '(' characters drives the count below zero. For example, "a))"
			// gives -2 and closes the hint, while "f(a" gives 1 and keeps it.
			if (bracketCount >= 0) {
				return true;
			}
		} catch (BadLocationException e) {
		}

		// A BadLocationException also ends here, so a bad offset closes the hint.
		return false;
	}
	
	/*
	 * Returns the number of characters of the type specified that are found between begin
	 * and end.
	 */
	private int getCharCount(IDocument document, int begin, int end, char open, char close) throws BadLocationException {
		// '(' counts as +1 and ')' counts as -1 over the range from begin up to, but not
		// including, end. A zero character switches that side off, which is how updatePresentation
		// counts only commas.
		int count = 0;
		while (begin < end) {
			char curr = document.getChar(begin++);
			if (open != 0 && curr == open) {
				count++;
			}
			if (close != 0 && curr == close) {
				count--;
			}
		}
		return count;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.IContextInformationPresenter#updatePresentation(int, org.eclipse.jface.text.TextPresentation)
	 */
	public boolean updatePresentation(int position,
			TextPresentation presentation) {
		
		int count = -1;
		try {
			count = getCharCount(viewer.getDocument(), offset, position, ',', (char)0);
		} catch (BadLocationException e) {
			// If the document cannot be read, the presentation is left untouched and false reports
			// that nothing changed.
			return false;
		}
		
		if (curPosition != -1) {
			// The parameter index has not moved, so false tells the presenter that no restyle is
			// needed.
			if (count == curPosition) {
				return false;
			}
		}
		
		presentation.clear();
		curPosition = count;
		String string = info.getInformationDisplayString();
		int start = 0;
		
		int i;
		// Skips one comma in the display string for each comma typed. For "int arg0,String arg1"
		// with curPosition 1, the comma is at 8, so start becomes 9.
		for (i = 0; i < curPosition; i++) {
			int pos = string.indexOf(',', start);
			if (pos == -1) {
				break;
			}
			start = pos + 1;
		}
		
		// More commas were typed than the string has separators, so the whole string is shown
		// normal with no bold part.
		if (i < curPosition) {
			StyleRange oldRange = new StyleRange(0, string.length(), null, null, SWT.NORMAL);
			presentation.addStyleRange(oldRange);
			return true;
		}
		if (start == -1) {
			start = 0;
		}
		// The bold range runs up to the next comma or to the end of the string. In the example
		// above, end is 20, so 0 to 9 stays normal and 9 to 20 is bold.
		int end = string.indexOf(',', start);
		if (end == -1) {
			end = string.length();
		}
		
		if (start > 0) {
			StyleRange oldRange = new StyleRange(0, start, null, null, SWT.NORMAL);
			presentation.addStyleRange(oldRange);
		}
		
		if (end > start) {
			StyleRange newRange = new StyleRange(start, end - start, null, null, SWT.BOLD);
			presentation.addStyleRange(newRange);
		}
		
		if (end < string.length()) {
			StyleRange oldRange = new StyleRange(end, string.length() - end, null, null, SWT.NORMAL);
			presentation.addStyleRange(oldRange);
		}
		
		return true;
	}

}
