/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.link;

import org.eclipse.core.runtime.IPath;

/** Turns a link written in a document into a file path. */
public interface PathResolver {

	IPath getPath(PathContext context, String path, String tagName, String attributeName);
}
