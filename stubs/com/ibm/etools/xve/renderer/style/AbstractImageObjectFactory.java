/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

import org.eclipse.core.runtime.IPath;

import com.ibm.etools.xve.renderer.internal.style.ImageObjectImpl;
import com.ibm.etools.xve.viewer.link.PathContext;
import com.ibm.etools.xve.viewer.link.PathResolver;

/** Loads an image from the file its location resolves to. */
public abstract class AbstractImageObjectFactory implements ImageObjectFactory {

	public ImageObject createImageObject(PathResolver pathResolver, PathContext pathContext, String imageLoc, String pathType, String base, ImageUpdater imageUpdater) {
		IPath p = pathResolver != null ? pathResolver.getPath(pathContext, imageLoc, null, null) : null;
		if (p == null || !p.toFile().exists()) {
			return null;
		}
		return new ImageObjectImpl(p.toOSString());
	}
}
