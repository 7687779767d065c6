package com.ibm.designer.domino.xsp.editor;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.wst.sse.ui.internal.taginfo.AnnotationHoverProcessor;
import org.eclipse.wst.sse.ui.internal.taginfo.ProblemAnnotationHoverProcessor;

/**
 * Hover of the page source: a problem at the mouse first, then another annotation, then the help of
 * the tag or attribute under the mouse.
 */
public class XSPBestMatchHover implements ITextHover, ITextHoverExtension {

	private final ITextHover[] hovers;
	private ITextHover bestMatch;

	public XSPBestMatchHover(ITextHover tagHelp) {
		hovers = new ITextHover[] { new ProblemAnnotationHoverProcessor(), new AnnotationHoverProcessor(), tagHelp };
	}

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		bestMatch = null;
		for (ITextHover hover : hovers) {
			String info = hover.getHoverInfo(textViewer, hoverRegion);
			if (info != null && info.length() > 0) {
				bestMatch = hover;
				return info;
			}
		}
		return null;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		return hovers[hovers.length - 1].getHoverRegion(textViewer, offset);
	}

	public IInformationControlCreator getHoverControlCreator() {
		return bestMatch instanceof ITextHoverExtension ? ((ITextHoverExtension) bestMatch).getHoverControlCreator() : null;
	}
}
