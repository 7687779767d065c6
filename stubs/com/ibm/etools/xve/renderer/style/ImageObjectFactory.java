/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

import com.ibm.etools.xve.viewer.link.PathContext;
import com.ibm.etools.xve.viewer.link.PathResolver;

/** Makes the image objects that styles show. */
public interface ImageObjectFactory {

	ImageObject createImageObject(PathResolver pathResolver, PathContext pathContext, String imageLoc, String pathType, String base, ImageUpdater imageUpdater);
}
