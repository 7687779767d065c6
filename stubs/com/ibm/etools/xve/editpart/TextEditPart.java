/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpart;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;

import com.ibm.etools.xve.renderer.figures.TextFigure;

/** The edit part of a text node. */
public class TextEditPart extends XVENodeEditPart {

	@Override
	protected List getModelChildren() {
		return Collections.EMPTY_LIST;
	}

	@Override
	protected void refreshVisuals() {
		IFigure f = getFigure();
		if (f instanceof TextFigure) {
			((TextFigure) f).setText(getNode().getNodeValue());
		}
	}
}
