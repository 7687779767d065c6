/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.link;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** Resolves a relative link against the context's base folder; absolute links stay as they are. */
public abstract class AbstractPathResolver implements PathResolver {

	public IPath getPath(PathContext context, String path, String tagName, String attributeName) {
		if (path == null) {
			return null;
		}
		IPath p = new Path(path);
		if (p.isAbsolute() || context == null || context.getFileBase() == null) {
			return p;
		}
		return context.getFileBase().append(p);
	}
}
