/*
 * Represents a server-side JavaScript line breakpoint that is stored as a workspace marker. The
 * constructor creates the marker and fills its attributes in one workspace operation, including a
 * source reference ID and a full reference built from the resource path. The getters read marker
 * attributes and fall back to the shadow fields when the marker is absent or cannot be read. The
 * relative line, the condition text and the condition flag are extra marker attributes kept under
 * the public keys below.
 */
package com.ibm.jscript.debugger.internal.editor;

import com.ibm.designer.domino.debugger.IDebugSourcePart;
import com.ibm.jscript.debugger.JSDebuggerPlugin;

import java.util.logging.Logger;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

public class JSBreakpoint extends LineBreakpoint {
	public static final String RELATIVE_LINE		= "com.ibm.ssjs.line.relative";
	public static final String CONDITION_ENABLED	= "com.ibm.ssjs.conditionEnabled";
	public static final String CONDITION			= "com.ibm.ssjs.condition";

	static final Logger logger = JSDebuggerPlugin.getLogger(JSBreakpoint.class);
	
	/**
	 * Source reference given to the constructor, which getSourceID returns when the marker cannot
	 * be read; it is null for breakpoints built by the no-argument constructor.
	 */
	final String shadowSourceID;
	/**
	 * Last value passed to setRelativeLine; -1 means unset, so getRelativeLine falls through to
	 * the marker's line number.
	 */
	int shadowLine = -1;

	public JSBreakpoint() {
		this.shadowSourceID = null;
	}
	
	public JSBreakpoint(final IResource resource, final String sourceRef, final int lineNumber, final IDebugSourcePart part, final IDebugSourcePart.SourceLoc partSourceLoc) throws DebugException {
		shadowSourceID = sourceRef;
		// Marker creation and every attribute write run inside one workspace runnable, which
		// batches them so resource listeners see the finished breakpoint rather than a half-filled
		// marker.
		IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				IResource r = resource;
				if (r == null) {
					r = (IResource)ResourcesPlugin.getWorkspace().getRoot().getAdapter(IResource.class);
				}
				if (r == null) {
					return;
				}
				// The first path segment is dropped and slashes become backslashes: a resource at
				// /Proj/app.nsf/x.xsp with sourceRef r1 gives app.nsf\x.xsp#r1.
				String fullSourceRef = r.getFullPath().removeFirstSegments(1).toString().replace('/', '\\') + "#" + sourceRef;

				IMarker marker = r.createMarker("com.ibm.jscript.debugger.JSMarker");		//$NON-NLS-1$
				setMarker(marker);

				setAttribute(IBreakpoint.ID, getModelIdentifier());
				setAttribute(IBreakpoint.ENABLED, true);
				setAttribute(IMarker.LINE_NUMBER, lineNumber);
				setAttribute(IMarker.CHAR_START, -1);
				setAttribute(IMarker.CHAR_END, -1);
				setAttribute("full.sourceRef.key", fullSourceRef);
				setAttribute("jsid", sourceRef);
				setAttribute(IBreakpoint.REGISTERED, false);
				setAttribute(IBreakpoint.PERSISTED, true);

				// The part may add its own attributes from the located source position, and it
				// does so before the breakpoint is marked registered.
				if (part != null) {
					part.doSetAttributes(JSBreakpoint.this, partSourceLoc);
				}
				JSBreakpoint.this.setRegistered(true);
			}
		};
		try {
			// A CoreException from the runnable is rethrown as a DebugException that carries the
			// original status.
			ResourcesPlugin.getWorkspace().run(runnable, null, 0, null);
		} catch (CoreException ce) {
			throw new DebugException(ce.getStatus());
		}
	}
	
	public String getFullSourceRef() {
		try {
			return ensureMarker().getAttribute("full.sourceRef.key", null);
		} catch (DebugException e) {
			logger.severe(e.toString());
		}
		return "";				//$NON-NLS-1$
	}

	public String getSourceID() {
		try {
			return ensureMarker().getAttribute("jsid", null);
		} catch (DebugException e) {
			// If we were passed our sourceID as an argument, return that just for good measure
			if (shadowSourceID != null) {
				return shadowSourceID;
			}
			logger.severe(e.toString());
		}
		return "";				//$NON-NLS-1$
	}
	
	public void setRelativeLine(int line) {
		shadowLine = line;
		IMarker marker = getMarker();
		if (marker != null) {
			try {
				getMarker().setAttribute(RELATIVE_LINE, line);
			} catch (CoreException ce) {
				logger.severe(ce.toString());
			}
		}
	}
	
	public int getRelativeLine() {
		try {
			// The lookup order is the marker attribute, then the shadow value, then the marker's
			// absolute line number; any CoreException yields 0.
			IMarker marker = getMarker();
			if (marker != null) {
				int line = marker.getAttribute(RELATIVE_LINE, -1);
				if (line != -1) {
					return line;
				}
			}
			if (shadowLine != -1) {
				return shadowLine;
			}
			return getLineNumber();
		} catch (CoreException ce) {
			logger.severe(ce.toString());
		}
		return 0;
	}
	
	public boolean enabled() {
		try {
			return isEnabled();
		} catch (CoreException ce) {
			logger.severe(ce.toString());
		}
		return false;
	}
	
	public boolean isConditionEnabled() throws CoreException {
		return ensureMarker().getAttribute(CONDITION_ENABLED, false);
	}
	
	public void setConditionEnabled(boolean enabled) throws CoreException {
		setAttributes(new String[] { CONDITION_ENABLED }, new Object[] { enabled });
	}
	public String getCondition() throws CoreException {
		return ensureMarker().getAttribute(CONDITION, null);
	}
	
	public void setCondition(String condition) throws CoreException {
		// Blank or whitespace-only conditions are stored as null, so getCondition returns null for
		// them.
		if (condition != null && condition.trim().length() == 0) {
			condition = null;
		}
		setAttributes(new String[] { CONDITION }, new Object[] { condition });
	}
	
	public String getModelIdentifier() {
		return "com.ibm.jscript.debugger";
	}
}
