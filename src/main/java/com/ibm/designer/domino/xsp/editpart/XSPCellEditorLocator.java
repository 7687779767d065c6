/*
 * Positions the text control of a direct-edit cell editor over a draw2d figure, sized to at least
 * the figure's client area and wide enough for its current text.
 */
package com.ibm.designer.domino.xsp.editpart;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

public class XSPCellEditorLocator implements CellEditorLocator {

	private IFigure _figure;
	
	public XSPCellEditorLocator(IFigure figure) {
		_figure = figure;
	}
	
	/**
	 * The client area is moved to absolute coordinates and then grown by the Text widget's trim,
	 * so the editable region lines up with the figure.
	 */
	public void relocate(CellEditor celleditor) {
		// The cell editor's control must be a Text, or the cast fails.
		Text text = (Text)celleditor.getControl();
		Rectangle rect = _figure.getClientArea();
		_figure.translateToAbsolute(rect);
		org.eclipse.swt.graphics.Rectangle trim = text.computeTrim(0, 0, 0, 0);
		rect.translate(trim.x, trim.y);
		rect.width += trim.width;
		rect.height += trim.height;
		// The trailing padding leaves room beyond the current text.
		String content = text.getText() + " .... ";
		Font font = text.getFont();
		// The GC measures the text with the control's own font and is disposed right away because
		// it holds a native resource.
		GC gc = new GC(text.getDisplay());
		gc.setFont(font);
		Point p = gc.stringExtent(content);
		gc.dispose();
		// Example: with a measured extent of 120x18 and an area of 80x20, the bounds become 120
		// wide and 20 high.
		text.setBounds(rect.x, rect.y, Math.max(p.x, rect.width), Math.max(p.y, rect.height));
	}


}
