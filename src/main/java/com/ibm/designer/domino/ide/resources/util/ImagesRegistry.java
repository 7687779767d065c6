package com.ibm.designer.domino.ide.resources.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;

/**
 * The images of the projects' image resources, loaded once per file and shared (callers do not
 * dispose them); they are disposed with the display.
 */
public class ImagesRegistry {

	/**
	 * Keyed by workspace full path and guarded by the class lock.
	 */
	private static final Map<IPath, Image> IMAGES = new HashMap<IPath, Image>();
	private static boolean disposeHooked;

	/**
	 * The image a page names ("/logo.gif"): the project's image resource of that name, else the
	 * file the page's location resolves to; null when neither is an image.
	 */
	public static Image getStaticImageFromRegistry(IProject project, String location, IFile file) {
		// Strips one leading "/": "/logo.gif" is looked for as "logo.gif" in the Resources/Images
		// folder.
		String name = location.startsWith("/") ? location.substring(1) : location; //$NON-NLS-1$
		IFile resource = project.getFolder(DesignerProject.getFolder("metamodel.images")).getFile(name); //$NON-NLS-1$
		if (resource.exists()) {
			return getStaticImageFromRegistry(resource);
		}
		// Falls back to the file only when its name equals the whole location, so "img/logo.gif"
		// never matches a file "logo.gif".
		return file != null && file.exists() && file.getName().equals(name) ? getStaticImageFromRegistry(file) : null;
	}

	/** The image of a file; null when it is missing or is no image. */
	public static synchronized Image getStaticImageFromRegistry(IFile file) {
		if (file == null || !file.exists()) {
			return null;
		}
		Image img = IMAGES.get(file.getFullPath());
		// A cached image that was disposed is loaded again.
		if (img != null && !img.isDisposed()) {
			return img;
		}
		// Uses the current display on the UI thread, the default one elsewhere.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		try (InputStream in = file.getContents()) {
			img = new Image(display, in);
		} catch (Exception e) {
			return null;
		}
		IMAGES.put(file.getFullPath(), img);
		// One dispose hook per display lifetime. The hook resets the flag, so images cached later
		// register it again.
		if (!disposeHooked) {
			disposeHooked = true;
			display.disposeExec(() -> {
				synchronized (ImagesRegistry.class) {
					for (Image i : IMAGES.values()) {
						i.dispose();
					}
					IMAGES.clear();
					disposeHooked = false;
				}
			});
		}
		return img;
	}
}
