/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.outlineview;

import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.w3c.dom.Text;

/** A text node in the outline: its text, trimmed. */
public class TextTreeEditPart extends AbstractTreeEditPart {

	public TextTreeEditPart(Text text) {
		super(text);
	}

	@Override
	protected String getText() {
		return ((Text) getModel()).getNodeValue().trim();
	}
}
