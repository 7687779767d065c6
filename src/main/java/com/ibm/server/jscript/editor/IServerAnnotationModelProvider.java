package com.ibm.server.jscript.editor;

import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Gives the annotation model (breakpoints, problems) of the server-side scripts shown for an input.
 */
public interface IServerAnnotationModelProvider {

	/**
	 * input is the object whose server-side scripts the model annotates.
	 */
	IAnnotationModel createAnnotationModel(Object input);
}
