/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.layout.html;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;

/** Layout of a control drawn as a button: its content plus extra space around it. */
public class ButtonLayout extends InlineFlowLayout {

	protected int addExtraSpaceToWidth(int prefWidth) {
		return prefWidth + 8;
	}

	protected int addExtraSpaceToHeight(int prefHeight) {
		return prefHeight + 4;
	}

	@Override
	protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
		Dimension d = super.calculatePreferredSize(container, wHint, hHint);
		return new Dimension(addExtraSpaceToWidth(d.width), addExtraSpaceToHeight(d.height));
	}
}
