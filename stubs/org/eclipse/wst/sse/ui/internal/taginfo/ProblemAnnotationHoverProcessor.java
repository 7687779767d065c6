/* Stand-in for WST SSE UI's problem hover (no registry serves SSE UI): called members only. */
package org.eclipse.wst.sse.ui.internal.taginfo;

import org.eclipse.jface.text.source.Annotation;

/** Shows the problems (errors, warnings) at the hovered offset. */
public class ProblemAnnotationHoverProcessor extends AnnotationHoverProcessor {

	@Override
	protected boolean accept(Annotation annotation) {
		String type = annotation.getType();
		return type != null && (type.endsWith(".error") || type.endsWith(".warning")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
