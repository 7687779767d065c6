/*
 * Immutable literal text in the markup tree, tied to the source location it came from.
 */
package com.ibm.xsp.page.parse;

import com.ibm.xsp.core.ResourceHandler;

public class MarkupTextElement extends MarkupElement {
	private final String _text;
	private final String _sourceReferenceId;
	
	/**
	 * A null source reference id throws IllegalArgumentException with a message from
	 * ResourceHandler; the text itself may be null.
	 */
	public MarkupTextElement(String text,String sourceReferenceId) {
		if(sourceReferenceId==null) {
			String msg = ResourceHandler.getString("MarkupTextElement.ThesourceReferenceIdcannotbenull");
			throw new IllegalArgumentException(msg);
		}
		_text = text;
		_sourceReferenceId = sourceReferenceId;
	}
	
	public String getSourceReferenceId() {
		return _sourceReferenceId;
	}	
	
	public String getText() {
		return _text;
	}
		
	protected void toStringDescription(StringBuffer buf) {
		buf.append(_text);
	}
}
