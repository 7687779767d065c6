/*
 * Wraps a design marker model as an editor error annotation. Its text and its ruler image both
 * come from the wrapped model, and getAdapter hands the model back so code holding the annotation
 * can reach it.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.commons.script.editor.IDesignMarkersCollector.IDesignMarkerModel;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

class JScriptProblemAnnotation extends Annotation implements IAnnotationPresentation, IAdaptable {
    
	private IDesignMarkerModel markerModel;
	public JScriptProblemAnnotation(IDesignMarkerModel problem) {
		super();
		markerModel = problem;
		// The workbench's standard error annotation type is used, so the editor shows and treats
		// the annotation as an error.
		setType("org.eclipse.ui.workbench.texteditor.error");
	}
	
	public String getText() {
		return markerModel.getText();
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationPresentation#getLayer()
	 */
	public int getLayer() {
		return IAnnotationPresentation.DEFAULT_LAYER;
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationPresentation#paint(GC, Canvas, Rectangle)
	 */
	public void paint(GC gc, Canvas canvas, Rectangle bounds) {
		// The marker's image is centered horizontally and aligned to the top of the given bounds.
		ImageUtilities.drawImage(markerModel.getImage(), gc, canvas, bounds, SWT.CENTER, SWT.TOP);
	}
	
	public Object getAdapter(Class adapter)
	{
		if (adapter == IDesignMarkerModel.class)
		{
			return markerModel;
		}
		
		// Any adapter class other than the marker model class gets null.
		return null;
	}
}
