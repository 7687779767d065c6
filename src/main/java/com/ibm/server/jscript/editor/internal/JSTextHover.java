/*
 * Supplies editor hover text by returning the document text under the hover region. getHoverRegion
 * picks the whole current selection when the hovered offset lies inside it, and an empty region at
 * the offset otherwise. getHoverInfo then reads that range from the viewer's document, so an empty
 * region yields an empty string.
 */
package com.ibm.server.jscript.editor.internal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Point;

public class JSTextHover implements ITextHover{
	public JSTextHover() {
		super();
	}
	/*
	 * @see ITextHover#getHoverInfo(ITextViewer, IRegion)
	 */
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {		
		try {
			if (hoverRegion != null) {

				if (hoverRegion.getLength() > -1) {
					return textViewer.getDocument().get(hoverRegion.getOffset(), hoverRegion.getLength());
				}
			}
		} catch (BadLocationException x) {
			/*
			 * Ignore - will simply not return any specific selection
			 */
		}
		// Reached when the region is null or the document read throws; this fixed string is
		// returned rather than null.
		return "JavaTextHover.emptySelection";
	}
	
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		Point selection = textViewer.getSelectedRange();
		// Example: a selection at x=10 with length y=5 covers offsets 10 to 14, so hovering at 14
		// returns the selection and hovering at 15 gives an empty region.
		if (selection.x <= offset && offset < selection.x + selection.y)
			return new Region(selection.x, selection.y);
		return new Region(offset, 0);
	}
}
