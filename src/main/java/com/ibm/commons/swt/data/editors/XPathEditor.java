package com.ibm.commons.swt.data.editors;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * A text widget for an XPath expression; the listener is told of each change.
 */
public class XPathEditor extends StyledText {

	public XPathEditor(Composite parent, int style, ModifyListener listener) {
		super(parent, style);
		if (listener != null) {
			addModifyListener(listener);
		}
	}

	public void setCaretPosition(int offset) {
		setCaretOffset(offset);
	}
}
