/* Stand-in for WST SSE UI's annotation hover (no registry serves SSE UI): called members only. */
package org.eclipse.wst.sse.ui.internal.taginfo;

import java.util.Iterator;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;

/** Shows the text of the annotations at the hovered offset. */
public class AnnotationHoverProcessor implements ITextHover {

	public String getHoverInfo(ITextViewer viewer, IRegion region) {
		IAnnotationModel model = viewer instanceof ISourceViewer ? ((ISourceViewer) viewer).getAnnotationModel() : null;
		if (model == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (Iterator<?> it = model.getAnnotationIterator(); it.hasNext();) {
			Annotation a = (Annotation) it.next();
			Position p = model.getPosition(a);
			if (p != null && p.overlapsWith(region.getOffset(), Math.max(1, region.getLength())) && accept(a) && a.getText() != null) {
				if (b.length() > 0) {
					b.append('\n');
				}
				b.append(a.getText());
			}
		}
		return b.length() > 0 ? b.toString() : null;
	}

	/** Whether an annotation is shown; all are. */
	protected boolean accept(Annotation annotation) {
		return true;
	}

	public IRegion getHoverRegion(ITextViewer viewer, int offset) {
		return new Region(offset, 0);
	}
}
