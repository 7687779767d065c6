/*
 * Wraps an editor input and forwards its existence check, image, name, persistable, tooltip and
 * adapter queries to it. With a null input, exists returns false and the other getters return
 * null. It also keeps the set of XSPAnnotationModel instances currently connected to it, which
 * those models maintain from their connect and disconnect calls.
 */
package com.ibm.designer.domino.xsp.model;

import java.util.HashSet;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Holds onto the original editor input and delegates to it.
 */
public class XSPDebugSourcePart {
    private IEditorInput       editorInput = null;

    /**
     * A set, so a model added twice is held once, and removing a model that is absent leaves the
     * set unchanged.
     */
    private HashSet annotationModels = new HashSet();
    
    public XSPDebugSourcePart(IEditorInput originalInput) {
        editorInput = originalInput;
    }

    public boolean exists() {
        return editorInput == null ? false : editorInput.exists();
    }

    public ImageDescriptor getImageDescriptor() {
        return editorInput == null ? null : editorInput.getImageDescriptor();
    }

    public String getName() {
        return editorInput == null ? null : editorInput.getName();
    }

    public IPersistableElement getPersistable() {
        return editorInput == null ? null : editorInput.getPersistable();
    }

    public String getToolTipText() {
        return editorInput == null ? null : editorInput.getToolTipText();
    }

    public Object getAdapter(Class adapter) {
        return editorInput == null ? null : editorInput.getAdapter(adapter);
    }

    /**
     * Tracks the annotation models attached to this part.
     * 
     * @param annotationModel
     */
    public void removeAnnotationModel(XSPAnnotationModel annotationModel)
    {
    	annotationModels.remove(annotationModel);
    }
    
    public void addAnnotationModel(XSPAnnotationModel annotationModel)
    {
    	annotationModels.add(annotationModel);
    }

}
