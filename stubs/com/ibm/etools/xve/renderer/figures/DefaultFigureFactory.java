/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.figures;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.w3c.dom.Node;

import com.ibm.etools.xve.viewer.ViewerUtil;

/** Text nodes get a text figure, other nodes an element figure. */
public class DefaultFigureFactory implements FigureFactory {

	public IFigure createFigure(EditPart part) {
		Node n = ViewerUtil.getNode(part);
		if (n != null && n.getNodeType() == Node.TEXT_NODE) {
			TextFigure t = new TextFigure();
			t.setText(n.getNodeValue());
			return t;
		}
		return new ElementFigure();
	}
}
