/*
 * Creates, finds and deletes Eclipse resource markers. Null resources and CoreExceptions produce a
 * null marker, an empty array or no action, so none of these methods throws a CoreException.
 */
package com.ibm.designer.domino.xsp.util;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.ide.IDE;

public class DesignMarkerManager implements IDesignMarkerManager {
	public static IMarker createDesignerMarker(IResource file, String markerType) {
		return createDesignerMarker(file, markerType, null);
	}

	public static IMarker createDesignerMarker(IResource file, String markerType, String editorId) {
		try {
			if (file == null)
				return null;
			IMarker marker = file.createMarker(markerType);
			// Setting the editor id attribute makes the IDE open the marker in that editor instead
			// of the default one.
			if (marker != null && editorId != null) {
				marker.setAttribute(IDE.EDITOR_ID_ATTR, editorId);
			}
			return marker;
		} catch (CoreException ce) {
			return null;
		}
	}

	public void deleteALLMarkers(IResource target, String markerType) {
		if (target == null)
			return;
		try {
			// A null marker type matches every type, so this clears all markers on the target and
			// on everything beneath it.
			target.deleteMarkers(null, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			return;
		}
	}

	public static IMarker[] getProblemsFor(IResource file, String markerType) {
		// Get the problem markers associated with an element
		try {
			// includeSubtypes is false, so only markers of exactly this type are returned; a
			// missing resource or a failed search gives an empty array.
			if (file != null && file.exists())
				return file.findMarkers(markerType, false, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
		}

		return new IMarker[0]; // empty;
	}

	public static void removeProblemsFor(IResource file, String markerType) {
		// Remove the problem markers associated with an element
		try {
			if (file != null && file.exists())
				file.deleteMarkers(markerType, false, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
		}
	}
	
	public static IMarker findDesignerMarker(IResource target, long id) {
		IMarker marker = null;
		try {
			// Returns null when no marker has this id or the lookup fails; target must not be
			// null.
			marker = target.findMarker(id);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return marker;
	}

}
