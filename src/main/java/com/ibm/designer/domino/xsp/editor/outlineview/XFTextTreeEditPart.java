/*
 * Outline edit part for DOM text nodes; its label comes from the inherited TextTreeEditPart.
 */
package com.ibm.designer.domino.xsp.editor.outlineview;

import com.ibm.etools.xve.outlineview.TextTreeEditPart;

import org.w3c.dom.Text;

public class XFTextTreeEditPart extends TextTreeEditPart {

	public XFTextTreeEditPart(Text text) {
		super(text);
	}

	@Override
	protected String getText() {
		return super.getText();
	}
}
