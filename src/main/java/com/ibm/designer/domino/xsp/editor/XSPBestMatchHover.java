package com.ibm.designer.domino.xsp.editor;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.wst.sse.ui.internal.taginfo.AnnotationHoverProcessor;
import org.eclipse.wst.sse.ui.internal.taginfo.ProblemAnnotationHoverProcessor;

/**
 * Hover of the page source: a problem at the mouse first, then the help of the tag or attribute
 * under the mouse, then another annotation there. Each is asked with its own region at the mouse.
 */
public class XSPBestMatchHover implements ITextHover, ITextHoverExtension {

	private final ITextHover[] hovers;
	private ITextHover bestMatch;
	private int offset;

	public XSPBestMatchHover(ITextHover tagHelp) {
		// The order is the priority: problems, then tag help, then other annotations.
		hovers = new ITextHover[] { new ProblemAnnotationHoverProcessor(), tagHelp, new AnnotationHoverProcessor() };
	}

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		// Reset on every request so that the control creator belongs to the hover that answered.
		// When none answered, it is null.
		bestMatch = null;
		for (ITextHover hover : hovers) {
			// Each hover is asked at the stored mouse offset, not with the region given here.
			IRegion region = hover.getHoverRegion(textViewer, offset);
			String info = region != null ? hover.getHoverInfo(textViewer, region) : null;
			if (info != null && info.length() > 0) {
				bestMatch = hover;
				return info;
			}
		}
		return null;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// Stored for getHoverInfo, which re-asks every hover at this offset.
		this.offset = offset;
		IRegion tag = hovers[1].getHoverRegion(textViewer, offset);
		// The tag help's region is used when there is one; otherwise an empty region at the mouse.
		return tag != null ? tag : new Region(offset, 0);
	}

	public IInformationControlCreator getHoverControlCreator() {
		return bestMatch instanceof ITextHoverExtension ? ((ITextHoverExtension) bestMatch).getHoverControlCreator() : null;
	}
}
