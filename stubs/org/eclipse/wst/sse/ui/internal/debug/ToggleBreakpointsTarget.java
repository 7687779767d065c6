/*
 * Stand-in for the toggle-breakpoints target of Eclipse WST SSE UI's editors (no registry serves SSE UI): Run > Toggle
 * Breakpoint and a double-click on the ruler ask the breakpoint providers contributed at org.eclipse.wst.sse.ui.breakpoint
 * (breakpointContribution/provider, by the file's extension or content type) to add a breakpoint on the line; on a line
 * of the file that has a breakpoint, it is removed instead.
 */
package org.eclipse.wst.sse.ui.internal.debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint.IBreakpointProvider;

public class ToggleBreakpointsTarget implements IToggleBreakpointsTarget {

	public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
		return part instanceof ITextEditor && selection instanceof ITextSelection && !providers(((ITextEditor) part).getEditorInput()).isEmpty();
	}

	public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		ITextEditor editor = (ITextEditor) part;
		IEditorInput input = editor.getEditorInput();
		IFile file = input.getAdapter(IFile.class);
		int line = ((ITextSelection) selection).getStartLine() + 1;
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		boolean removed = false;
		for (IBreakpoint breakpoint : manager.getBreakpoints()) {
			IMarker marker = breakpoint.getMarker();
			if (breakpoint instanceof ILineBreakpoint && marker != null && marker.getResource().equals(file)
					&& ((ILineBreakpoint) breakpoint).getLineNumber() == line) {
				manager.removeBreakpoint(breakpoint, true);
				removed = true;
			}
		}
		if (removed) {
			return;
		}
		IDocument document = editor.getDocumentProvider().getDocument(input);
		try {
			int offset = document.getLineOffset(line - 1);
			for (IBreakpointProvider provider : providers(input)) {
				provider.addBreakpoint(document, input, line, offset);
			}
		} catch (BadLocationException e) {
			// the selection's line is outside the document: nothing to toggle
		}
	}

	/** The providers contributed for the input file's extension or one of its content types. */
	static List<IBreakpointProvider> providers(IEditorInput input) {
		List<IBreakpointProvider> providers = new ArrayList<IBreakpointProvider>();
		IFile file = input == null ? null : input.getAdapter(IFile.class);
		if (file == null) {
			return providers;
		}
		List<String> types = new ArrayList<String>();
		try {
			IContentDescription description = file.getContentDescription();
			for (IContentType t = description == null ? null : description.getContentType(); t != null; t = t.getBaseType()) {
				types.add(t.getId());
			}
		} catch (CoreException e) {
			// no content type: the extension alone decides
		}
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.wst.sse.ui.breakpoint")) {
			for (IConfigurationElement provider : contribution.getChildren("provider")) {
				boolean matches = Arrays.asList(provider.getAttribute("extensions") == null ? new String[0]
						: provider.getAttribute("extensions").split("\\s*,\\s*")).contains(file.getFileExtension());
				for (String type : provider.getAttribute("contentTypes") == null ? new String[0] : provider.getAttribute("contentTypes").split("\\s*,\\s*")) {
					matches |= types.contains(type);
				}
				if (matches) {
					try {
						providers.add((IBreakpointProvider) provider.createExecutableExtension("class"));
					} catch (CoreException e) {
						Platform.getLog(ToggleBreakpointsTarget.class).log(e.getStatus());
					}
				}
			}
		}
		return providers;
	}

	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
	}

	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) {
	}
}
