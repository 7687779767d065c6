package com.ibm.jscript.editor;

import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Implemented by an entity that knows how to provide an IAnnotationModel when presented with
 * an input.
 */
public interface IAnnotationModelProvider 
{
    /**
     * Creates an IAnnotationModel associated with the given input
     * @param input input element for which an annotation model is to be returned
     * @return the newly created annotation model
     */
    public IAnnotationModel createAnnotationModel(Object input);
}
