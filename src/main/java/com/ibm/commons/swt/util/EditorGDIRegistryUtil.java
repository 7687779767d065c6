/*
 * Hands out images for an editor. Each editor gets its own LocalResourceManager over the shared
 * JFace resources, kept in a static map. The first request for an editor registers a part
 * listener, and closing that editor removes its manager from the map and disposes it, which
 * releases its images.
 */
package com.ibm.commons.swt.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Images used by an editor's drawing, made once per editor and descriptor and disposed when the
 * editor closes (without an editor: kept for the session).
 */
public class EditorGDIRegistryUtil {

	/**
	 * Keyed by editor instance; an entry lives from that editor's first image request until its
	 * close event.
	 */
	private static final Map<IEditorPart, LocalResourceManager> MANAGERS = new HashMap<IEditorPart, LocalResourceManager>();

	public static synchronized Image getImage(IEditorPart editor, ImageDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		if (editor == null) {
			return JFaceResources.getResources().createImage(descriptor);
		}
		LocalResourceManager manager = MANAGERS.get(editor);
		if (manager == null) {
			manager = new LocalResourceManager(JFaceResources.getResources());
			MANAGERS.put(editor, manager);
			if (editor.getSite() != null && editor.getSite().getPage() != null) {
				editor.getSite().getPage().addPartListener(new IPartListener() {
					public void partClosed(IWorkbenchPart part) {
						// The listener hears every part of the page, so only this editor's close
						// unregisters it and disposes the manager.
						if (part == editor) {
							part.getSite().getPage().removePartListener(this);
							dispose(editor);
						}
					}

					public void partActivated(IWorkbenchPart part) {
					}

					public void partBroughtToTop(IWorkbenchPart part) {
					}

					public void partDeactivated(IWorkbenchPart part) {
					}

					public void partOpened(IWorkbenchPart part) {
					}
				});
			}
		}
		// Each call goes through the editor's manager, which frees the images it created when it
		// is disposed.
		return manager.createImage(descriptor);
	}

	private static synchronized void dispose(IEditorPart editor) {
		LocalResourceManager manager = MANAGERS.remove(editor);
		if (manager != null) {
			manager.dispose();
		}
	}
}
