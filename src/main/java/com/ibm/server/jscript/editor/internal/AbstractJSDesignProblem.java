/*
 * Base of a script problem marker. It holds the document and partition the problem was found in,
 * or neither when built from a string, plus start, end and line values. The error annotation is
 * made on first request and reused after that. The image is the workbench's shared error icon, or
 * null when no workbench is running.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.commons.script.editor.IDesignMarkersCollector.IDesignMarkerModel;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A problem found in a script of the editor: where it is in the document (or in a plain source) and
 * the error annotation that shows it.
 */
public abstract class AbstractJSDesignProblem implements IDesignMarkerModel {

    protected IDocument document;
    protected IRegion partition;
    /**
     * Start and end stay -1 until set, and the getters return them as they are.
     */
    protected int sourceStart = -1;
    protected int sourceEnd = -1;
    protected int sourceLineNumber;
    private Annotation annotation;

    protected AbstractJSDesignProblem(IDocument document, IRegion partition) {
        this.document = document;
        this.partition = partition;
    }

    /**
     * The source string is not kept, so document and partition stay null.
     */
    protected AbstractJSDesignProblem(String source) {
    }

    public Image getImage() {
        // The running check comes first because getWorkbench fails when no workbench exists.
        return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK) : null;
    }

    public Annotation getAnnotation() {
        if (annotation == null) {
            annotation = new JScriptProblemAnnotation(this);
        }
        return annotation;
    }

    public int getSourceStart() {
        return sourceStart;
    }

    public int getSourceEnd() {
        return sourceEnd;
    }

    public int getSourceLineNumber() {
        return sourceLineNumber;
    }
}
