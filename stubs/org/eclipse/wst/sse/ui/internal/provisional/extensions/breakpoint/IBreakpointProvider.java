/*
 * Stand-in for the breakpoint provider interface of Eclipse WST SSE UI (not served by any
 * registry): a structured text editor asks its providers to add a breakpoint on a line.
 */
package org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools;

public interface IBreakpointProvider {

    IStatus addBreakpoint(IDocument document, IEditorInput input, int lineNumber, int offset) throws CoreException;

    IResource getResource(IEditorInput input);

    void setSourceEditingTextTools(ISourceEditingTextTools tool);
}
