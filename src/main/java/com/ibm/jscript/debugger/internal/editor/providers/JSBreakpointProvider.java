/*
 * Creates JavaScript breakpoints when the user toggles one in a source editor. addBreakpoint
 * resolves the editor input to a workspace resource, then asks a debug source part to map the
 * clicked editor line to a source reference ID and a part-relative line. When no ID is found, it
 * falls back to a top-level part. The resulting JSBreakpoint registers itself on construction, and
 * the method reports the outcome as a status with a localized message.
 */
package com.ibm.jscript.debugger.internal.editor.providers;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.debugger.IDebugSourcePart;
import com.ibm.designer.domino.debugger.IDebugSourcePartEditorInput;
import com.ibm.jscript.debug.ResourceHandler;
import com.ibm.jscript.debugger.internal.editor.DebugSourcePart;
import com.ibm.jscript.debugger.internal.editor.JSBreakpoint;
import com.ibm.jscript.debugger.internal.editor.RemoteFile;
import com.ibm.jscript.debugger.internal.editor.RemoteFileEditorInput;
import com.ibm.jscript.debugger.internal.model.DOMDebugSourcePart;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint.IBreakpointConstants;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint.IBreakpointProvider;

public class JSBreakpointProvider implements IBreakpointConstants, IBreakpointProvider {

	public JSBreakpointProvider() {
		super();
	}

	public IStatus addBreakpoint(IDocument document, IEditorInput input, int line, int charStart) throws CoreException {
		IResource resource = getResource(input);
		// Without a workspace resource there is nowhere to put the marker, so no breakpoint is
		// made and an OK status with an empty message is returned.
		if (resource == null) {
			return new org.eclipse.core.runtime.Status(IStatus.OK, "com.ibm.jscript.debugger", IStatus.OK, "", null);	//$NON-NLS-1$
		}
		String sourceRef = null;
		IDebugSourcePart part = null;
		if (document instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable)document;
			part = (IDebugSourcePart)adaptable.getAdapter(IDebugSourcePart.class);
		}
		// When the document does not adapt to a part, a part is built over the document itself,
		// using the input name for its identifiers.
		if (part == null) {
			part = new DOMDebugSourcePart(document, input.getName(), input.getName(), input.getName());
		}
		IDebugSourcePart.SourceLoc partSourceLoc = part.getSourceReferenceID(line, charStart);
		// A located position replaces both the reference ID and the editor line with part-relative
		// values.
		if (partSourceLoc != null) {
			sourceRef = partSourceLoc.id;
			line = partSourceLoc.line;
		}
		// An empty ID is treated as top level, so the part is discarded and a top-level part is
		// chosen below.
		if (sourceRef == null || sourceRef.length() == 0) {		// Top level
			part = null;
		}
		if (part == null) {
			// OK, but still not found, just use top level sourceRef
			IDebugSourcePartEditorInput partInput = (input instanceof IDebugSourcePartEditorInput ? (IDebugSourcePartEditorInput)input : null);
			if (partInput == null) {
				partInput = (IDebugSourcePartEditorInput)input.getAdapter(IDebugSourcePartEditorInput.class);
			}
			if (partInput != null) {
				part = partInput.getPart();
			} else {
				// For inputs that supply no part, the top-level part is named after the resource,
				// and its id becomes the source reference.
				part = new DebugSourcePart(resource.getName(), resource.getName(), null);
			}
			if (part != null) {
				sourceRef = part.getId();
				if (partInput != null) {
					// Remote file inputs are keyed by the remote file's name instead of the part
					// id.
					Object fileInput = partInput.getAdapter(RemoteFileEditorInput.class);
					if (fileInput != null && fileInput instanceof RemoteFileEditorInput) {
						sourceRef = ((RemoteFile)((RemoteFileEditorInput)fileInput).getStorage()).getName();
					}
				}
			}
		}
		if (sourceRef != null && part != null) {
			new JSBreakpoint(resource, sourceRef, line, part, partSourceLoc);
			String messagePattern = ResourceHandler.getString("JSBreakpointProvider.Successfullyaddedbreakpointat01");
			String message = StringUtil.format(messagePattern, new Object[] { sourceRef, new Integer(line) });
			return new org.eclipse.core.runtime.Status(IStatus.OK, "com.ibm.jscript.debugger", IStatus.OK, message, null);
		} else {
			String messagePattern = ResourceHandler.getString("JSBreakpointProvider.Errorattemptingtoaddbreakpointat0");
			String message = StringUtil.format(messagePattern, new Object[] { sourceRef, new Integer(line) });
			return new org.eclipse.core.runtime.Status(IStatus.ERROR, "com.ibm.jscript.debugger", IStatus.ERROR, message, null);
		}
	}
	public void setSourceEditingTextTools(ISourceEditingTextTools sourceEditingTextTools) {
	}
	/**
	 * Tries the IResource adapter first and then IFile; returns null for a null input or when
	 * neither adapter is available.
	 */
	public IResource getResource(IEditorInput editorInput) {
		if (editorInput == null) {
			return null;
		}
		IResource resource = (IResource)editorInput.getAdapter(IResource.class);
		if (resource == null) {
			resource = (IFile)editorInput.getAdapter(IFile.class);
		}
		return resource;
	}
}
