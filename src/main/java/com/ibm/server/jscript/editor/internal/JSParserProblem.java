package com.ibm.server.jscript.editor.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

/**
 * Abstract super class for the problems found by the parser
 */
public abstract class JSParserProblem extends AbstractJSDesignProblem {

	private Map attributes = new HashMap();
	
	/** The column at which the problem begins */
	private int beginColumn;

	/**
	 * @param document
	 * @param partition
	 * @param line
	 * @param column
	 */
	public JSParserProblem(IDocument document, IRegion partition, int line, int column) {
		super(document, partition);
		init(document.get(), line, column);
	}

	/**
	 * @param source
	 * @param line
	 * @param column
	 */
	public JSParserProblem(String source, int line, int column) {
		super(source);
		init(source, line, column);
	}
	
	/**
	 * Initializes this problem
	 * @param line the line on which the problem occurs
	 * @param column the column at which the problem occurs
	 */
	private void init(String source, int line, int column) {
		// Lines and columns arrive 1-based; the start offset is 0-based into the whole source
		// string, so it must be computed before the end.
		sourceStart = getSourceStart(source, line, column);
		// The end is searched from one past the start, so even a non-alphanumeric start char gives
		// a range of at least one character when in bounds.
		sourceEnd = getSourceEnd(source, (sourceStart + 1));
		this.sourceLineNumber = line;
		this.beginColumn = column;
	}
	
	private int getSourceEnd(String source, int start) {
		if(source == null || start >= source.length()) {
			return start;
		}
		int idx = start;
		// Extends the mark over the run of letters and digits after the start, e.g. "foo1 "
		// starting at 'f' gives end 4.
		while(Character.isLetterOrDigit(source.charAt(idx))) {
			idx++;
			if(idx >= source.length()) {
				break;
			}
		}
		return idx;
	}
	
	/**
	 * Returns the source index to start marking at since marks must be created
	 * character by character according to a start/end index.
	 * 
	 * @param line the line number the marker will occur on
	 * @return the start offset into the character stream of a document that 
	 * corresponds to the line number of the error
	 */
	private int getSourceStart(String source, int line, int column) {
		if(source == null || source.length() == 0) {
			return 0;
		}
		int idx = 0;
		int lnumber = 1;
		char c;
		do {
			if(lnumber == line) {
				// The column is added to the offset of the line's first character and then reduced
				// by one, e.g. line 2, column 3 of "ab\ncd" gives 4.
				idx += column;
				idx -= 1;
				return idx;
			}
			c = source.charAt(idx);
			if(c == '\n') {
				lnumber++;
			}
			else if(c == '\r') {
				lnumber++;
				if(source.charAt(idx+1) == '\n') {
					idx++;
				}
			}
			idx++;
		}
		while(idx<source.length());
		// A line number beyond the last line falls through here and maps to offset 0.
		if(idx >= source.length()) {
			return 0;
		}
		return idx;
	}
	
	public Position getPosition() {
		// A start past the end, or both set to -1, means no usable range, so the line is located
		// again inside the partition.
		if((sourceStart > sourceEnd) || (sourceStart == -1 && sourceEnd == -1)) {
			// no usable character range: locate the start of the line within the partition
			int relativeLine = sourceLineNumber;
			try {
				String source = document.get(partition.getOffset(), partition.getLength());
				sourceStart = 0;
				sourceEnd = 0;
				char c;
				int counter = 0;
				// Only '\n' ends a line here, and the line number is treated as relative to the
				// partition start.
				while(sourceStart < source.length() && counter < (relativeLine - 1)) {
					c = source.charAt(sourceStart);
					if(c == '\n') {
						counter++;
					}
					sourceStart++;
				}
				sourceEnd = sourceStart + beginColumn;
				// The length is the column itself, so the mark runs from line start up to the
				// reported column.
				return new Position(sourceStart, beginColumn);
			}
			catch(BadLocationException ble) {
				// point at 0 if the partition cannot be read
				return new Position(0);
			}
		}
		if(sourceStart > -1 && sourceEnd > -1) {
			return new Position(sourceStart, (sourceEnd - sourceStart));
		}
		else {
			return new Position(0);	
		}
	}

	public Map getAttributes() {
		return attributes;
	}
	
	
}
